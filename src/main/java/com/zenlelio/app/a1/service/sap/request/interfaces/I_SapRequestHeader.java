/*
 * Byte constants for request headers, namely MCL_ values for message classes and MID_ values for
 * message ids, plus the two getters a header exposes. Many ids repeat the same value across
 * groups, so an id tells messages apart only when read together with its class. Interface
 * constants are implicitly public static final, so every implementor sees them unqualified.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

import com.zenlelio.app.a1.service.sap.I_SapHeader;

public interface I_SapRequestHeader extends I_SapHeader {

	/**
	 * Class values are not contiguous: 0x01, 0x03, 0x04 and 0x07 to 0x09 have no constant here.
	 */
	byte MCL_BASIC             = (byte) 0x00;
	byte MCL_TIME_AND_DATE     = (byte) 0x02;
	byte MCL_MIFARE_DES_EV1    = (byte) 0x05;
	byte MCL_ACTUATOR          = (byte) 0x06;
	byte MCL_ACL_COMMON        = (byte) 0x0A;
	byte MCL_ACL_ACCESS        = (byte) 0x0B;

	/**
	 * 0x00 recurs as PING, APPLICATION_MASTER_CFG, YEAR_ABSOLUTE, ACC_GLOB_CONF and
	 * ACTUATOR_MAPPING_DATASET, so a zero id needs its class to be read.
	 */
	byte MID_PING                      = (byte) 0x00;
	
	byte MID_APPLICATION_MASTER_CFG    = (byte) 0x00;
	byte MID_APPLICATION_SMRTLXX_CFG   = (byte) 0x01;
	byte MID_APPLICATION_MAD_CFG       = (byte) 0x02;
	
	byte MID_HELLO                     = (byte) 0x05;

	byte MID_DEVICE_INITIALISE         = (byte) 0x06;
	byte MID_DEVICE_RESET              = (byte) 0x07;
	
	/**
	 * Same 0x07 as MID_DEVICE_RESET and MID_TRANSPONDER_DELETE; the next line's 0x08 is also
	 * MID_UPDATE_KEY.
	 */
	byte MID_SMARTPHONE_LIST           = (byte) 0x07;
	byte MID_SMARTCODE_LIST            = (byte) 0x08;

	byte MID_UPDATE_KEY                = (byte) 0x08;
	byte MID_UPDATE_FILE               = (byte) 0x09;

	byte MID_YEAR_ABSOLUTE             = (byte) 0x00;
	byte MID_YEAR_RELATIVE             = (byte) 0x01;
	byte MID_TIME_AND_DATA_RELATIV     = (byte) 0x02;
	byte MID_TIME_DATASET              = (byte) 0x03;
	byte MID_DATE_DATASET              = (byte) 0x04;
	
	byte MID_TRANSPONDER_CFG           = (byte) 0x03;
	byte MID_TRANSPONDER_INITIALIZE    = (byte) 0x05;
	byte MID_TRANSPONDER_READ          = (byte) 0x06;
	/**
	 * Same value 0x06 as MID_TRANSPONDER_READ and MID_DEVICE_INITIALISE.
	 */
	byte MID_MIFARE_DES_EV1_LIST       = (byte) 0x06;
	byte MID_TRANSPONDER_DELETE        = (byte) 0x07;

	/**
	 * 0x01 is also MID_YEAR_RELATIVE and MID_APPLICATION_SMRTLXX_CFG; MID_ACDS_L2 below likewise
	 * shares 0x02.
	 */
	byte MID_AODS_L1                   = (byte) 0x01;
	byte MID_ACC_GLOB_CONF             = (byte) 0x00;
	byte MID_ACTUATOR_MAPPING_DATASET  = (byte) 0x00;
	
	byte MID_ACDS_L2                   = (byte) 0x02;
	
	byte MID_HARDWARE_INFO             = (byte) 0x1F;
	byte MID_CPU_INFO                  = (byte) 0x1E;
	byte MID_DEVICE_INFO               = (byte) 0x20;
	byte MID_DEVICE_LICENSE_GROUP      = (byte) 0x21;
	
	/**
	 * 0x0B equals MCL_ACL_ACCESS numerically, but it is listed as an id, not a class value.
	 */
	byte MID_LOG_ACCESS                = (byte) 0x0B;
	byte MID_LOG_BASIC                 = (byte) 0x28;
	byte MID_LOG_COMMON                = (byte) 0x2A;
	byte MID_LOG_UPDATE                = (byte) 0x29;
	
	byte MID_IDENTITY_READ             = (byte) 0x0C;
	byte MID_IDENTITY_GENERATE         = (byte) 0x0D;
	byte MID_IDENTITY_RIG_PUBLIC_KEY   = (byte) 0x0E;

	byte MID_LOG_AUTO_TRANSMIT         = (byte) 0x2B;
	
	byte MID_DATA_REVISION_GLOBAL      = (byte) 0x0F;
	byte MID_DATA_REVISION_CLASS       = (byte) 0x10;
	byte MID_DATA_REVISION_PART        = (byte) 0x11;
	
	byte MID_JOB_DEFINITION            = (byte) 0x14;
	byte MID_JOB_RESULT                = (byte) 0x15;
	byte MID_BATCH_RESULT              = (byte) 0x17;
	
	byte MID_FIRMWARE_UPDATE_FILE      = (byte) 0x23;
	byte MID_FIRMWARE_UPDATE_START     = (byte) 0x24;

	byte MID_DEBUG_COMMAND             = (byte) 0x34;
	
	/**
	 * Keeps the low six bits, 0 to 63. The largest id listed is 0x34 (52), so every id here passes
	 * through unchanged, for example 0x2B & 0x3F = 0x2B.
	 */
	byte MID_MASK                      = (byte) 0x3F;

	
	byte get_message_class();
	
	byte get_message_id();

}
