/*
 * Wraps a response into an update-file frame: serialize writes the message class byte, then the
 * message id byte, then the response's own serialized bytes.
 */
package com.zenlelio.app.a1.service.sap.response;

import com.zenlelio.app.a1.service.sap.response.interfaces.I_SapResponse;

public class UpdateFileFrameContainer implements I_UpdateFileFrameContainer
{
	private byte message_class;
	private byte message_id;
	private I_SapResponse response;

	public UpdateFileFrameContainer(byte message_class, byte message_id, I_SapResponse response)
	{
		this.message_class = message_class;
		this.message_id = message_id;
		this.response = response;
	}

	@Override
	public byte[] serialize()
	{
		byte[] frame_response = this.response.serialize();
		// The extra two slots hold the class and the id; for example, a 5-byte response gives a
		// 7-byte frame with the response starting at index 2.
		byte[] frame = new byte[frame_response.length + 2];
		frame[0] = this.message_class;
		frame[1] = this.message_id;
		System.arraycopy(frame_response, 0, frame, 2, frame_response.length);
		return frame;
	}
}
