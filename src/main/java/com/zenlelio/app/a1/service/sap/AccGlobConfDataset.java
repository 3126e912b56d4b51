/*
 * Holds one global access-configuration record and appends it to a byte list in a fixed order, one
 * element per field. The second actor map id is the only optional slot. Build it with every field,
 * then call serialize with the caller's buffer.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public class AccGlobConfDataset {
	private SapAclAccActorMapId map_id_1;
	private SapAclAccActorMapId map_id_2;
	private SapAclAccOption acc_option;
	private SapAclDuration actor_active;
	private SapAclDuration actor_delay;
	private SapAclDuration timeout_manual_activation;
	private SapAclDuration timeout_switch_diff_actuators;
	private SapAclDuration timeout_for_second_function;
	
	public AccGlobConfDataset(
		      SapAclAccActorMapId map_id_1,
		      SapAclAccActorMapId map_id_2,
		      SapAclAccOption acc_option,
		      SapAclDuration actor_active,
		      SapAclDuration actor_delay,
		      SapAclDuration timeout_manual_activation,
		      SapAclDuration timeout_switch_diff_actuators,
		      SapAclDuration timeout_for_second_function) {
		this.map_id_1 = map_id_1;
		this.map_id_2 = map_id_2;
		this.acc_option = acc_option;
		this.actor_active = actor_active;
		this.actor_delay = actor_delay;
		this.timeout_manual_activation = timeout_manual_activation;
		this.timeout_switch_diff_actuators = timeout_switch_diff_actuators;
		this.timeout_for_second_function = timeout_for_second_function;
	}
	
	/**
	 * Writes map_id_1, then map_id_2 if present, then the option, the active and delay durations
	 * and the three timeouts. Every field except map_id_2 must be non-null, because get() is
	 * called on it. The result is 7 bytes, or 8 when map_id_2 is set.
	 */
	public void serialize(ArrayList<Byte> buffer) {
	      buffer.add(map_id_1.get());
	      
	      if(map_id_2!=null) {
	    	  buffer.add(map_id_2.get());
	      }
	      
	      buffer.add(acc_option.get());
	      buffer.add(actor_active.get());
	      buffer.add(actor_delay.get());
	      
	      buffer.add(timeout_manual_activation.get());
	      buffer.add(timeout_switch_diff_actuators.get());
	      buffer.add(timeout_for_second_function.get());
	}
 }
