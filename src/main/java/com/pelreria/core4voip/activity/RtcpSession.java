/*
 * Has no fields and no methods beyond its public no-argument constructor.
 */
package com.pelreria.core4voip.activity;

/**
 * The call's RTCP side. The tunnel carries RTP bundles only, so no report is sent.
 */
public final class RtcpSession {

	public RtcpSession() {
	}
}
