/*
 * Combines a transponder option byte with six one-byte ids and writes them in a fixed order, seven
 * bytes in total. The only mutation is skip_mif_ev3, which clears a bit in the held option object.
 * That object is read again at serialize time.
 */
package com.zenlelio.app.a1.service.sap;

import java.util.ArrayList;

public class MifTransponderCnf {
	private final MifTransponderCnfOption option;
	private final byte begin_master_authentification_id;
    private final byte end_master_authentification_id;
    private final byte master_change_id;
    private final byte begin_app_smrtlxx_cnf_id;
    private final byte end_app_smrtlxx_cnf_id;
    private final byte mad_cnf_id;
    
    
    
    
	
	
	public MifTransponderCnf(
		      MifTransponderCnfOption option,
		      byte begin_master_authentification_id,
		      byte end_master_authentification_id,
		      byte master_change_id,
		      byte begin_app_smrtlxx_cnf_id,
		      byte end_app_smrtlxx_cnf_id,
		      byte mad_cnf_id) {
		this.option = option;
        this.begin_master_authentification_id = begin_master_authentification_id;
        this.end_master_authentification_id = end_master_authentification_id;
        this.master_change_id = master_change_id;
        this.begin_app_smrtlxx_cnf_id = begin_app_smrtlxx_cnf_id;
        this.end_app_smrtlxx_cnf_id = end_app_smrtlxx_cnf_id;
        this.mad_cnf_id = mad_cnf_id;
    }
	
	
	/**
	 * Changes the option object in place, so any other holder of the same MifTransponderCnfOption
	 * also sees the cleared bit. It must be called before serialize to affect the output.
	 */
	public void skip_mif_ev3() {
		option.skip_mif_ev3();
    }
	
	/**
	 * option must be non-null. The output is the option byte, then the six ids in declaration
	 * order.
	 */
	public void serialize(ArrayList<Byte> buffer){
		buffer.add(option.get());
		buffer.add(begin_master_authentification_id);
		buffer.add(end_master_authentification_id);	
		
		buffer.add(master_change_id);
		
		buffer.add(begin_app_smrtlxx_cnf_id);
		buffer.add(end_app_smrtlxx_cnf_id);
		
		buffer.add(mad_cnf_id);
	}
}
