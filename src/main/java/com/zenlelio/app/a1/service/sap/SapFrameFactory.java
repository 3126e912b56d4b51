/*
 * Turns raw frame bytes into typed request or response objects. toRequestFrame first runs
 * can_be_sap_request_frame as a gate. It then branches on the message class read from the request
 * header and runs each candidate type's canBe test in a fixed order, building the first type that
 * accepts the bytes. toResponseFrame does the same for responses, but picks the candidate type
 * from a caller-supplied mid rather than from the frame. Both methods report the outcome through
 * the ErrorCause out-parameter, setting one of the code constants on every return path, and return
 * null whenever that code is not NO_ERRORS.
 */
package com.zenlelio.app.a1.service.sap;

import com.zenlelio.app.a1.service.sap.request.SapRequestAccGlobConf;
import com.zenlelio.app.a1.service.sap.request.SapRequestAcdsL2;
import com.zenlelio.app.a1.service.sap.request.SapRequestAcl;
import com.zenlelio.app.a1.service.sap.request.SapRequestActuatorMapDs;
import com.zenlelio.app.a1.service.sap.request.SapRequestAodsL1;
import com.zenlelio.app.a1.service.sap.request.SapRequestBatchResult;
import com.zenlelio.app.a1.service.sap.request.SapRequestDataRevisionClass;
import com.zenlelio.app.a1.service.sap.request.SapRequestDataRevisionGlobal;
import com.zenlelio.app.a1.service.sap.request.SapRequestDataRevisionPart;
import com.zenlelio.app.a1.service.sap.request.SapRequestDateDatasetDP;
import com.zenlelio.app.a1.service.sap.request.SapRequestFwUpdateFile;
import com.zenlelio.app.a1.service.sap.request.SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.SapRequestHello;
import com.zenlelio.app.a1.service.sap.request.SapRequestIdentityGenerate;
import com.zenlelio.app.a1.service.sap.request.SapRequestIdentityRead;
import com.zenlelio.app.a1.service.sap.request.SapRequestIdentityRigPK;
import com.zenlelio.app.a1.service.sap.request.SapRequestJobDefinition;
import com.zenlelio.app.a1.service.sap.request.SapRequestJobResult;
import com.zenlelio.app.a1.service.sap.request.SapRequestLogAccess;
import com.zenlelio.app.a1.service.sap.request.SapRequestLogBasic;
import com.zenlelio.app.a1.service.sap.request.SapRequestLogCommon;
import com.zenlelio.app.a1.service.sap.request.SapRequestLogUpdate;
import com.zenlelio.app.a1.service.sap.request.SapRequestMfrApplicationMadCnf;
import com.zenlelio.app.a1.service.sap.request.SapRequestMfrApplicationMasterCnf;
import com.zenlelio.app.a1.service.sap.request.SapRequestMfrZenlelioMasterCnf;
import com.zenlelio.app.a1.service.sap.request.SapRequestMfrTransponderCnf;
import com.zenlelio.app.a1.service.sap.request.SapRequestPing;
import com.zenlelio.app.a1.service.sap.request.SapRequestTimeDataRelative;
import com.zenlelio.app.a1.service.sap.request.SapRequestTimeDatasetWP;
import com.zenlelio.app.a1.service.sap.request.SapRequestUpdateFile;
import com.zenlelio.app.a1.service.sap.request.SapRequestUppdateKey;
import com.zenlelio.app.a1.service.sap.request.SapRequestYearAbsolute;
import com.zenlelio.app.a1.service.sap.request.SapRequestYearRelative;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequest;
import com.zenlelio.app.a1.service.sap.request.interfaces.I_SapRequestHeader;
import com.zenlelio.app.a1.service.sap.request.set.SapRequestSetDeviceInfo;
import com.zenlelio.app.a1.service.sap.response.SapResponseCpuInfo;
import com.zenlelio.app.a1.service.sap.response.SapResponseDeviceInit;
import com.zenlelio.app.a1.service.sap.response.SapResponseDeviceReset;
import com.zenlelio.app.a1.service.sap.response.SapResponseHwInfo;
import com.zenlelio.app.a1.service.sap.response.SapResponseIdentityReadOrGenerate;
import com.zenlelio.app.a1.service.sap.response.SapResponseLicenseGroups;
import com.zenlelio.app.a1.service.sap.response.SapResponseLogAutoTransmit;
import com.zenlelio.app.a1.service.sap.response.SapResponseTransponderDelete;
import com.zenlelio.app.a1.service.sap.response.SapResponseTransponderInit;
import com.zenlelio.app.a1.service.sap.response.SapResponseTransponderRead;
import com.zenlelio.app.a1.service.sap.response.SapStcResponse;
import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponse;

public class SapFrameFactory {
	/**
	 * Result codes written into ErrorCause by the two factory methods; NO_ERRORS always comes with
	 * a newly built frame object, and every other code comes with a null result.
	 */
	public static final int NO_ERRORS = 0;
	
	public static final int ISNT_SAP_FRAME = 1;
	
	public static final int ISNT_SAP_REQUEST = 2;
	
	public static final int ISNT_SAP_RESPONSE = 3;
	
	public static final int UNKNOWN_MCL = 4;
	
	public static final int UNKNOWN_MID = 5;
	
	public static final int INVALID_PAYLOAD = 6;
	
	public static final int UNKNOWN_RESPONSE = 7;
	
	/**
	 * Precondition: bytes and error must be non-null, since bytes.length and error.set are
	 * dereferenced without checks. Within a class branch the tests run top to bottom and the first
	 * match wins, so if two tests accept the same bytes, moving a block changes which type is
	 * returned. Nothing here catches exceptions, so anything thrown by a canBe test or constructor
	 * reaches the caller.
	 */
	public static I_SapRequest toRequestFrame(byte[] bytes, ErrorCause error) throws Exception {
		// Entscheide ob es sich überhaupt um einen Req Frame handelt.
		if (!can_be_sap_request_frame(bytes)) {
			// Frame ist kein Request Frame!
			error.set(ISNT_SAP_REQUEST);
			return null;
		}
		
		if(SapRequestHeader.get_message_class(bytes) == I_SapRequestHeader.MCL_BASIC) {
			//Handelt es sich um einen PingReq Frame?
			if (SapRequestPing.canBeSapRequestPing(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestPing(bytes);
			}
			//Handelt es sich um ein Hello Request Frame?
			if (SapRequestHello.canBeSapRequestHello(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestHello(bytes);
			}
			//Handelt es sich um ein Update Key Request Frame?
			if (SapRequestUppdateKey.canBeSapRequestUpdateKey(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestUppdateKey(bytes);
			}
			
			if(SapRequestDataRevisionGlobal.canBeSapRequestDataRevisionGlobal(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestDataRevisionGlobal(bytes);
			}
			
			if(SapRequestDataRevisionClass.canBeSapRequestDataRevisionClass(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestDataRevisionClass(bytes);
			}
			
			if(SapRequestDataRevisionPart.canBeSapRequestDataRevisionClass(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestDataRevisionPart(bytes);
			}
			
			if(SapRequestJobDefinition.canBeSapRequestJobDefinition(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestJobDefinition(bytes);
			}
			
			if(SapRequestJobResult.canBeSapRequestJobResult(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestJobResult(bytes);
			}
			
			
			if(SapRequestUpdateFile.canBeSapRequestUpdateFile(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestUpdateFile(bytes);
			}

			if(SapRequestLogBasic.canBeSapRequestLogBasic(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestLogBasic(bytes);
			}
			
			if(SapRequestLogUpdate.canBeSapRequestLogUpdate(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestLogUpdate(bytes);
			}
			
			if(SapRequestLogCommon.canBeSapRequestLogCommon(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestLogCommon(bytes);
			}
			
			if(SapRequestBatchResult.canBeSapRequestBatchResult(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestBatchResult(bytes);
			}
			
			if(SapRequestIdentityRead.canBeSapRequestIdentityRead(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestIdentityRead(bytes);
			}
			
			if(SapRequestIdentityGenerate.canBeSapRequestIdentytyGenerate(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestIdentityGenerate(bytes);
			}
			
			if(SapRequestIdentityRigPK.canBeSSapRequestIdentityRigPK(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestIdentityRigPK(bytes);
			}
			
			if(SapRequestFwUpdateFile.canBeSapRequestFwUpdateFile(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestFwUpdateFile(bytes);
			}
			
			if(SapRequestSetDeviceInfo.canBeSapRequestSetDeviceInfo(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestSetDeviceInfo(bytes);
			}
			
			
			
			// Fallback when no basic type test matched. A MID in this list counts as a known basic
			// MID whose payload was rejected, giving INVALID_PAYLOAD; any other MID gives
			// UNKNOWN_MID. Repeated values in the list have no effect. Example: MID 0x05 gives
			// INVALID_PAYLOAD, MID 0x0a gives UNKNOWN_MID. The byte is widened to int for each
			// comparison, which is exact here because every listed value is below 0x80.
			byte mid = SapRequestHeader.get_mid(bytes);
			if (mid == 0x00 || mid == 0x05 || mid == 0x06 || mid == 0x07 ||
					mid == 0x08 || mid == 0x09 || mid == 0x0c || mid == 0x0d ||
					mid == 0x0e || mid == 0x0f || mid == 0x10 || mid == 0x11 ||
					mid == 0x14 || mid == 0x15 || mid == 0x17 || mid == 0x1e ||
					mid == 0x1f || mid == 0x20 || mid == 0x21 || mid == 0x23 ||
					mid == 0x24 || mid == 0x28 || mid == 0x29 || mid == 0x2a ||
					mid == 0x2b || mid == 0x00 || mid == 0x01 || mid == 0x02 ||
					mid == 0x00 || mid == 0x01 || mid == 0x02 || mid == 0x03 ||
					mid == 0x05 || mid == 0x06 || mid == 0x07 || mid == 0x00 ||
					mid == 0x03 || mid == 0x04 || mid == 0x00 || mid == 0x01 ||
					mid == 0x02 || mid == 0x06 || mid == 0x07 || mid == 0x08 ||
					mid == 0x0b)
			{
				error.set(INVALID_PAYLOAD);
			} else {
				// Die Request Mid ist in der ICD nicht bekannt.
				error.set(UNKNOWN_MID);
			}
			// Without this return, control would continue past the other class checks and the code
			// set above would be overwritten by the UNKNOWN_MCL default at the end.
			return null;
		}
		
		// Same pattern as the basic class: type tests in order, then a MID list that separates a
		// rejected payload from an unknown MID.
		if(SapRequestHeader.get_message_class(bytes) == I_SapRequestHeader.MCL_MIFARE_DES_EV1) {
			//Handelt es sich um ein Request mit der MID Application Master
			if (SapRequestMfrApplicationMasterCnf.canBeSapRequestMfrApplicationMasterCnf(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestMfrApplicationMasterCnf(bytes);
			}
			//Handelt es sich um ein Request mit der MID Zenlelio Master
			if (SapRequestMfrZenlelioMasterCnf.canBeSapRequestMfrZenlelioMasterCnf(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestMfrZenlelioMasterCnf(bytes);
			}
			
			if(SapRequestMfrApplicationMadCnf.canBeSapRequestMfrApplicationMadCnf(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestMfrApplicationMadCnf(bytes);
			}
			
			if(SapRequestMfrTransponderCnf.canBeSapRequestMfrTransponderCnf(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestMfrTransponderCnf(bytes);
			}
			
			
			
			// Example: a frame of this class with MID 0x03 that no test accepted reports
			// INVALID_PAYLOAD, while MID 0x04 is not listed and reports UNKNOWN_MID.
			byte mid = SapRequestHeader.get_mid(bytes);
			if (mid == 0x00 ||
					mid == 0x01 ||
					mid == 0x02 ||
					mid == 0x03 ||
					mid == 0x05 ||
					mid == 0x06 ||
					mid == 0x07){

				error.set(INVALID_PAYLOAD);
			} else {
				// Die Request Mid ist in der ICD nicht bekannt.
				error.set(UNKNOWN_MID);
			}
			return null;
		}
		
		if(SapRequestHeader.get_message_class(bytes) == I_SapRequestHeader.MCL_ACTUATOR) {
			//Handelt es sich um ein Request mit der MID Actuator Map Dataset
			if(SapRequestActuatorMapDs.canBeSapRequestActuatorMapDs(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestActuatorMapDs(bytes);
			}
			
			// Only MID 0x00 counts as known for this class; any other MID reports UNKNOWN_MID.
			if(SapRequestHeader.get_mid(bytes) == 0x00) {
				error.set(INVALID_PAYLOAD);
			}
			else {
			  // Die Request Mid ist in der ICD nicht bekannt.
			  error.set(UNKNOWN_MID);
			}
			return null;
		}
		
		if(SapRequestHeader.get_message_class(bytes) == I_SapRequestHeader.MCL_ACL_COMMON) {
			//Handelt es sich um ein Request mit der MID Time Dataset in der Zeitzone
			if(SapRequestTimeDatasetWP.canBeSapRequestTimeDatasetWP(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestTimeDatasetWP(bytes);
			}
			
			if(SapRequestDateDatasetDP.canBeSapRequestDateDatasetDP(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestDateDatasetDP(bytes);
			}
			
			// Only MIDs 0x03 and 0x04 count as known here; for example, MID 0x05 reports
			// UNKNOWN_MID.
			byte mid = SapRequestHeader.get_mid(bytes);
			if(mid == 0x03 || mid == 0x04) {
				error.set(INVALID_PAYLOAD);
			}
			else {
			  // Die Request Mid ist in der ICD nicht bekannt.
			  error.set(UNKNOWN_MID);
			}
			return null;
		}
		
		if(SapRequestHeader.get_message_class(bytes) == I_SapRequestHeader.MCL_ACL_ACCESS) {
			//Handelt es sich um ein Request mit der MID Access Global Data Complete Request
			if(SapRequestAccGlobConf.canBeSapRequestAccGlobConf(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestAccGlobConf(bytes);
			}
			
			//Handelt es sich um ein Request mit der MID Access Load ODS L1
			if(SapRequestAodsL1.canBeSapRequestAodsL1(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestAodsL1(bytes);
			}
			
			//Handelt es sich um ein Request mit der MID Access Load CDS L2
			if(SapRequestAcdsL2.canBeSapRequestAcdsL2(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestAcdsL2(bytes);
			}
			
			//Handelt es sich um ein Request mit der MID Load Access Control List
			if(SapRequestAcl.canBeSapRequestACL(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestAcl(bytes);
			}
			
			if(SapRequestLogAccess.canBeSapRequestLogAccess(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestLogAccess(bytes);
			}
			
			// Known MIDs for this class are 0x00 to 0x02, 0x06 to 0x08 and 0x0b. A rejected frame
			// with MID 0x07 reports INVALID_PAYLOAD, and one with MID 0x03 reports UNKNOWN_MID.
			byte mid = SapRequestHeader.get_mid(bytes);
			if(mid == 0x00 || mid == 0x01 ||
				mid == 0x02 || mid == 0x06 ||
				mid == 0x07 || mid == 0x08 ||
				mid == 0x0b) {
				error.set(INVALID_PAYLOAD);
			}
			else {
			  //Die Request Mid ist in der ICD nicht bekannt.
			  error.set(UNKNOWN_MID);
			}
			return null;
		}
		
		// This branch has no MID fallback and no return after its tests. A time-and-date frame
		// that none of its three tests accepts drops to the end and is reported as UNKNOWN_MCL.
		if(SapRequestHeader.get_message_class(bytes) == I_SapRequestHeader.MCL_TIME_AND_DATE) {
			//Handelt es sich um ein Request mit der MID YearAbsolute
			if(SapRequestYearAbsolute.canBeSapRequestYearAbsolute(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestYearAbsolute(bytes);
			}
			
			//Handelt es sich um ein Request mit der MID YearRelative
			if(SapRequestYearRelative.canBeSapRequestYearRelative(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestYearRelative(bytes);
			}
			//Handelt es sich um ein Request mit der MID TimeDataRelative
			if(SapRequestTimeDataRelative.canBeSapRequestTimeDataRelative(bytes)) {
				error.set(NO_ERRORS);
				return new SapRequestTimeDataRelative(bytes);
			}
			
		}
		
		// Die MCL ist nicht bekannt.
		error.set(UNKNOWN_MCL);
		// Reached for a message class that no branch above handles, and for a time-and-date frame
		// that none of that branch's tests accepted.
		return null;
	}
	
	/**
	 * mid comes from the caller and decides which single response type is tried. Apart from the
	 * STC test that runs first, the frame's own bytes are not used to pick the type. Precondition:
	 * bytes and error are non-null.
	 */
	public static I_SapResponse toResponseFrame(byte[] bytes, ErrorCause error, int mid)
			throws Exception {
		// The gate needs the response marker in the first byte plus acceptance by at least one
		// response type test, whatever mid is.
		if (!can_be_sap_response_frame(bytes)) {
			// Frame ist kein Response Frame!
			error.set(ISNT_SAP_RESPONSE);
			return null;
		}
		
		// Behandele einen STC RESP Frame.
		if (SapStcResponse.canBeSapStcResponse(bytes)) {
			error.set(NO_ERRORS);
			return new SapStcResponse(bytes);
		}
		
		// No response type is built for mid 0x08; unless the frame passed the STC test above, the
		// result is UNKNOWN_RESPONSE.
		if(mid == 0x08) {
			error.set(UNKNOWN_RESPONSE);
			return null;
		}
		
		// Each remaining branch needs both the mid and the type test to agree. Example: mid 0x04
		// with bytes that pass the transponder-read test yields SapResponseTransponderRead. Mid
		// 0x04 with bytes that pass only the device-init test matches no branch and ends as
		// UNKNOWN_RESPONSE.
		if(mid == 0x09 && SapResponseIdentityReadOrGenerate.canBeSapResponseIdentityReadOrGenerate(bytes)) {
			error.set(NO_ERRORS);
			return new SapResponseIdentityReadOrGenerate(bytes);
		}
		 
		if(mid == 0x01 && SapResponseDeviceInit.canBeSapResponseDeviceInit(bytes)) {
			error.set(NO_ERRORS);
			return new SapResponseDeviceInit(bytes);
		}
		
		if(mid == 0x02 && SapResponseDeviceReset.canBeSapResponseDeviceReset(bytes)) {
			error.set(NO_ERRORS);
			return new SapResponseDeviceReset(bytes);
		}
		
		if(mid == 0x03 && SapResponseTransponderInit.canBeSapResponseTransponderInit(bytes)) {
			error.set(NO_ERRORS);
			return new SapResponseTransponderInit(bytes);
		}
		
		if(mid == 0x04 && SapResponseTransponderRead.canBeSapResponseTransponderRead(bytes)) {
			error.set(NO_ERRORS);
			return new SapResponseTransponderRead(bytes);
		}
		
		if(mid == 0x05 && SapResponseTransponderDelete.canBeSapResponseTransponderDelete(bytes)) {
			error.set(NO_ERRORS);
			return new SapResponseTransponderDelete(bytes);
		}
		
		if(mid == 0x06 && SapResponseLogAutoTransmit.canBeSapResponseLogAutoTransmit(bytes)) {
			error.set(NO_ERRORS);
			return new SapResponseLogAutoTransmit(bytes);
		}
		
		if(mid == 0x07 && SapResponseLicenseGroups.canBeSapResponseLicenseGroup(bytes)) {
			error.set(NO_ERRORS);
			return new SapResponseLicenseGroups(bytes);
		}
		
		// A mid without a branch here, such as 0x00 or 0x0C, can only end as an STC response or as
		// UNKNOWN_RESPONSE.
		if(mid == 0x0A && SapResponseHwInfo.canBeSapResponseHardwareInfo(bytes)) {
			error.set(NO_ERRORS);
			return new SapResponseHwInfo(bytes);
		}
		
		if(mid == 0x0B && SapResponseCpuInfo.canBeSapResponseCpuInfo(bytes)) {
			error.set(NO_ERRORS);
			return new SapResponseCpuInfo(bytes);
		}
		

		// Die Response ist nicht bekannt.
		error.set(UNKNOWN_RESPONSE);
		// Reached when mid has no branch, or when the frame fails the type test that belongs to
		// mid.
		return null;
	} 

	/**
	 * Checks in three short-circuited steps: the array is non-empty, the first byte carries a
	 * request marker, and some request type test accepts it. The length check keeps the later
	 * steps from running on an empty array; a null array throws NullPointerException. The type
	 * tests span all message classes regardless of the class the header names, so a true result
	 * says the bytes match some request type, not which branch of toRequestFrame will handle them.
	 */
	public static boolean can_be_sap_request_frame(byte[] bytes) {
		boolean rc = (bytes.length > 0);

		rc = rc && SapHeader.is_request(bytes);

		// The || chain stops at the first test that accepts, so later tests are not called.
		rc = rc
				&& (SapRequestPing.canBeSapRequestPing(bytes)
						|| SapRequestHello.canBeSapRequestHello(bytes)
						|| SapRequestUppdateKey.canBeSapRequestUpdateKey(bytes)
						|| SapRequestYearAbsolute.canBeSapRequestYearAbsolute(bytes)
						|| SapRequestYearRelative.canBeSapRequestYearRelative(bytes)
						|| SapRequestTimeDataRelative.canBeSapRequestTimeDataRelative(bytes)
						|| SapRequestDataRevisionGlobal.canBeSapRequestDataRevisionGlobal(bytes)
						|| SapRequestDataRevisionClass.canBeSapRequestDataRevisionClass(bytes)
						|| SapRequestDataRevisionPart.canBeSapRequestDataRevisionClass(bytes)
						|| SapRequestActuatorMapDs.canBeSapRequestActuatorMapDs(bytes)
						|| SapRequestMfrApplicationMasterCnf.canBeSapRequestMfrApplicationMasterCnf(bytes)
						|| SapRequestMfrZenlelioMasterCnf.canBeSapRequestMfrZenlelioMasterCnf(bytes)
						|| SapRequestMfrApplicationMadCnf.canBeSapRequestMfrApplicationMadCnf(bytes)
						|| SapRequestMfrTransponderCnf.canBeSapRequestMfrTransponderCnf(bytes)
						|| SapRequestAccGlobConf.canBeSapRequestAccGlobConf(bytes)
						|| SapRequestAodsL1.canBeSapRequestAodsL1(bytes)
						|| SapRequestAcdsL2.canBeSapRequestAcdsL2(bytes)
						|| SapRequestAcl.canBeSapRequestACL(bytes)
						|| SapRequestTimeDatasetWP.canBeSapRequestTimeDatasetWP(bytes)
						|| SapRequestDateDatasetDP.canBeSapRequestDateDatasetDP(bytes)
						|| SapRequestJobDefinition.canBeSapRequestJobDefinition(bytes)
						|| SapRequestJobResult.canBeSapRequestJobResult(bytes)
						|| SapRequestUpdateFile.canBeSapRequestUpdateFile(bytes)
						|| SapRequestLogBasic.canBeSapRequestLogBasic(bytes)
						|| SapRequestLogUpdate.canBeSapRequestLogUpdate(bytes)
						|| SapRequestLogCommon.canBeSapRequestLogCommon(bytes)
						|| SapRequestLogAccess.canBeSapRequestLogAccess(bytes)
						|| SapRequestBatchResult.canBeSapRequestBatchResult(bytes)
						|| SapRequestIdentityRead.canBeSapRequestIdentityRead(bytes)
						|| SapRequestIdentityGenerate.canBeSapRequestIdentytyGenerate(bytes)
						|| SapRequestIdentityRigPK.canBeSSapRequestIdentityRigPK(bytes)
						|| SapRequestFwUpdateFile.canBeSapRequestFwUpdateFile(bytes)
						|| SapRequestSetDeviceInfo.canBeSapRequestSetDeviceInfo(bytes));
		
		return rc;
	}

	/**
	 * Same three steps for responses: the array is non-empty, the first byte carries the response
	 * marker, and some response type test accepts it; an empty array returns false before the
	 * header check runs.
	 */
	public static boolean can_be_sap_response_frame(byte[] bytes) {
		boolean rc = (bytes.length > 0);

		rc = rc && SapHeader.is_response(bytes);

		rc = rc
				&& (SapResponseHwInfo.canBeSapResponseHardwareInfo(bytes)
					|| SapResponseCpuInfo.canBeSapResponseCpuInfo(bytes)
					|| SapResponseLicenseGroups.canBeSapResponseLicenseGroup(bytes)
					|| SapStcResponse.canBeSapStcResponse(bytes)
					|| SapResponseIdentityReadOrGenerate.canBeSapResponseIdentityReadOrGenerate(bytes)
					|| SapResponseDeviceInit.canBeSapResponseDeviceInit(bytes)
					|| SapResponseDeviceReset.canBeSapResponseDeviceReset(bytes)
					|| SapResponseTransponderInit.canBeSapResponseTransponderInit(bytes)
					|| SapResponseTransponderRead.canBeSapResponseTransponderRead(bytes)
					|| SapResponseTransponderDelete.canBeSapResponseTransponderDelete(bytes)
					|| SapResponseLogAutoTransmit.canBeSapResponseLogAutoTransmit(bytes));
		
		return rc;
	}
}
