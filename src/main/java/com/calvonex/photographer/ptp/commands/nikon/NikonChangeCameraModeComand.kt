/*
 * Builds a Nikon vendor command that sends one integer parameter and hands itself to the camera IO
 * to run.
 */
package com.calvonex.photographer.ptp.commands.nikon

import com.calvonex.photographer.ptp.Camera
import com.calvonex.photographer.ptp.PtpCamera
import com.calvonex.photographer.ptp.commands.Command

import java.nio.ByteBuffer

class NikonChangeCameraModeComand(camera: Camera, val value: Int):
		Command(camera){
	override fun exec(io: PtpCamera.IO){
		io.handleCommand(this)
	}
	
	override fun encodeCommand(b: ByteBuffer){
		// Encodes opcode 37058 with value as its single parameter.
		encodeCommand(b, 37058, value)
	}

}
