/*
 * Mutable record of one lobby participant: identity, display choices, connection state, seat and
 * readiness.
 */
package com.velnotra.ludomasterking;

public class Participant {

	public enum ConnectionState {
		Connecting,
		Connected,
		Disconnected
	}

	public String participantId;
	public String name;
	public int avatarId;
	public ConnectionState state;
	public int slot;
	public int colorId;
	public boolean ready;
	public int turnOrder;
	public int lastMessageId;
	public boolean isHost;

	/**
	 * The value -1 marks slot, colour and turn order as not yet assigned. A new participant starts
	 * Connecting, not ready, not host, with an empty name and lastMessageId 0.
	 */
	public Participant(String participantId) {
		this.participantId = participantId;
		this.name = "";
		this.state = ConnectionState.Connecting;
		this.slot = -1;
		this.colorId = -1;
		this.ready = false;
		this.turnOrder = -1;
		this.lastMessageId = 0;
		this.isHost = false;
	}
}
