package com.velnotra.ludomasterking;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class MultiplayerManager.
 */
public class MultiplayerManager {
	
	/** The Constant ACK_MESSAGE. */
	public final static int ACK_MESSAGE = 0;
	
	/** The Constant NEW_PLAYER_MESSAGE. */
	public final static int NEW_PLAYER_MESSAGE = 1;
	
	/** The Constant PLAYER_DISCONNECT_MESSAGE. */
	public final static int PLAYER_DISCONNECT_MESSAGE = 2;
	
	/** The Constant REPLAY_MESSAGE. */
	public final static int REPLAY_MESSAGE = 3;
	
	/** The Constant REPEAT_MESSAGE. */
	public static final int REPEAT_MESSAGE = 4;
	
	/** The Constant PLAYER_SETUP_MESSAGE. */
	public static final int PLAYER_SETUP_MESSAGE = 8;
	
	/** The Constant PLAYER_READY_MESSAGE. */
	public static final int PLAYER_READY_MESSAGE = 6;
	
	/** The Constant REMOVE_PLAYER_MESSAGE. */
	public static final int REMOVE_PLAYER_MESSAGE = 7;
	
	/** The Constant MOVE_BOT_MESSAGE. */
	public static final int MOVE_BOT_MESSAGE = 9;
	
	/** The Constant MOVE_NETWORK_MESSAGE. */
	public static final int MOVE_NETWORK_MESSAGE = 10;
	
	/** The Constant TYPING_PLAYER_MESSAGE. */
	public static final int TYPING_PLAYER_MESSAGE = 15;

	public static final int   DICE_MESSAGE = 31;
	public static final int   MOVE_MESSAGE = 32;
	public static final int  START_MESSAGE = 41;
	
	/**
	 * The Enum ConnectionState.
	 */
	public static enum ConnectionState {
		
		/** The Connected. */
		Connected,
		
		Disconnected
	}
	
	/**
	 * The Enum Role.
	 */
	public static enum Role {
		
		/** The Server. */
		Server,
		
		/** The Client. */
		Client,

		None,
		
		/** The Online Server. */
		OnlineServer
	}
	
	/**
	 * The Enum TransportType.
	 */
	public static enum TransportType {
		
		/** The Online. */
		Online,
		
		/** The Bluetooth. */
		Bluetooth,
		
		WifiP2p
	}
	
	/** The instance. */
	private static MultiplayerManager instance;
	/**
	 * Instantiates a new multiplayer manager.
	 */
	public MultiplayerManager() {
		instance = this;
		participants = new ArrayList<Participant>();
		recentMessages = new ArrayList<NetworkMessage>();
		pendingMessages = new ArrayList<NetworkMessage>();
		pendingIncoming = new ArrayList<String[]>();
		ackedIds = new ArrayList<String>();
		sendReady = true;
		hostMode = false;
	}
	/**
	 * Flush pending message.
	 */
	private void flushPendingMessage() {
		// Pop head of queue and rebroadcast
		if (pendingMessages.size() > 0) {
			NetworkMessage sent = pendingMessages.get(0);
			String outJson = sent.toJson();
			if (transport == TransportType.Online) {
				onlineSession.broadcastMessage(outJson);
			} else if (transport == TransportType.Bluetooth) {
				bluetoothSession.broadcastMessage(outJson);
			} else if (transport == TransportType.WifiP2p) {
				wifiP2pSession.broadcastMessage(outJson);
			}
			pendingMessages.remove(0);
		}
	}
	/** The transport. */
	private TransportType transport;
	
	/** The bluetooth session. */
	private BluetoothGameManager bluetoothSession;
	
	/** The online session. */
	private OnlineGameManager onlineSession;
	
	private WifiGameManager wifiP2pSession;
	/** The role. */
	private Role role;

	/** The connection state. */
	private ConnectionState connectionState;
	
	/** The local participant. */
	private Participant localParticipant;
	
	/** The participants. */
	private List<Participant> participants;
	
	/** The recent messages. */
	private List<NetworkMessage> recentMessages;
	
	/** The pending messages. */
	private List<NetworkMessage> pendingMessages;
	
	/** The pending incoming. */
	private List<String[]> pendingIncoming;
	
	/** The acked ids. */
	private List<String> ackedIds;
	
	/** The send ready. */
	private boolean sendReady;
	
	/** The host mode. */
	private boolean hostMode;
	
	/**
	 * Start bluetooth session.
	 */
	private void startBluetoothSession() {
		transport = TransportType.Bluetooth;

		participants.clear();

		hostMode = false;
		
		if (bluetoothSession == null || localParticipant == null) {
			bluetoothSession = new BluetoothGameManager(GameController.getInstance());
			setupLocalParticipant(bluetoothSession.getLocalAddress(), bluetoothSession.getLocalName());
		}
	}
	
	/**
	 * Start online session.
	 */
	private void startOnlineSession() {
		transport = TransportType.Online;
		
		participants.clear();
		
		role = Role.None;
		hostMode = true;
		if (onlineSession == null) {
			onlineSession = new OnlineGameManager();
			setupLocalParticipant(onlineSession.getPlayerId(), onlineSession.getDisplayName());
		}
	}
	
	private void startWifiP2pSession() {
		transport = TransportType.WifiP2p;

		participants.clear();

		hostMode = false;
		
		if (wifiP2pSession == null || localParticipant == null) {
			wifiP2pSession = new WifiGameManager(GameController.getInstance());
			setupLocalParticipant("host", "host");
		}
	}
	/**
	 * Gets the single instance of MultiplayerManager.
	 *
	 * @return single instance of MultiplayerManager
	 */
	public static MultiplayerManager getInstance() {
		return instance;
	}
	
	/**
	 * Record message.
	 *
	 * @param message the message
	 */
	private void recordMessage(NetworkMessage message) {
		// if buffer full, pop head
		if (recentMessages.size() >= 3) {
			recentMessages.remove(0);
		}
		recentMessages.add(message);
	}
	
	/**
	 * Sends the ack.
	 *
	 * @param incoming the incoming
	 */
	private void sendAck(NetworkMessage incoming) {
		List<String> to = new ArrayList<String>();
		to.add(incoming.fromParticipantId);

		// The body names the message acknowledged, as the ACK handler reads it
		JSONObject body = new JSONObject();
		try {
			body.put("message_id", incoming.messageId);
		} catch (JSONException e) {
		}
		NetworkMessage ack = new NetworkMessage(-1, ACK_MESSAGE, this.localParticipant.participantId, to, body.toString());
		dispatchMessage(ack);
	}

	/**
	 * Setup local participant.
	 *
	 * @param name the name
	 * @param persId the pers id
	 */
	private void setupLocalParticipant(String name, String persId) {
		localParticipant = new Participant(name);
		SharedPreferences prefs = GameController.getInstance().getPreferences(Context.MODE_PRIVATE);

		localParticipant.name = prefs.getString("my_participant_name", persId);
		localParticipant.slot = prefs.getInt("my_participant_player_id", 0);
		localParticipant.colorId = prefs.getInt("my_participant_color_id", GameController.getInstance().getStartPosition(localParticipant.slot));
		localParticipant.avatarId = AvatarRegistry.selectedAvatar.id;

		localParticipant.turnOrder = 0;
		localParticipant.state = Participant.ConnectionState.Connected;

		Player player = GameController.getInstance().getPlayer(localParticipant.slot);
		player.active = true;
		player.name = persId;
		player.avatarResId = AvatarRegistry.getAvatar(localParticipant.avatarId).imageResId;
		GameController.getInstance().setPlayerColor(localParticipant.slot, localParticipant.colorId);
		connectionState = ConnectionState.Connected;
	}
	
	/**
	 * Dispatch message.
	 *
	 * @param outMessage the out message
	 */
	private void dispatchMessage(NetworkMessage outMessage) {
		outMessage.fromParticipantId = localParticipant.participantId;
		
		if (sendReady == false)
		{
			pendingMessages.add(outMessage);
			return;
		}

		// Record the message and then send it
		recordMessage(outMessage);
		
		String outJson = outMessage.toJson();
		
		if (transport == TransportType.Online) {
			onlineSession.broadcastMessage(outJson);
		} else if (transport == TransportType.Bluetooth) {
			bluetoothSession.broadcastMessage(outJson);
		} else if (transport == TransportType.WifiP2p) {
			wifiP2pSession.broadcastMessage(outJson);
		}
	}
	
	/**
	 * Handle incoming.
	 *
	 * @param senderId the sender id
	 * @param json the json
	 */
	private void handleIncoming(String senderId, String json) {
		
		NetworkMessage incoming = new NetworkMessage();
		incoming.parseJson(json);
		String participantId = incoming.fromParticipantId;
				
		if (participantId.equals("02:00:00:00:00:00")) {
			participantId = senderId;
		}
		
		Participant participant = findParticipant(participantId);
		if (participant == null) {
			// We have a sender who we don't know
			participant = new Participant(participantId);
			participant.lastMessageId = incoming.messageId - 1;
			participants.add(participant);
		}
		
		// Messages targeted at someone else are skipped; participant joins
		// are still handled unless we are in host mode.
		if (incoming.toParticipantIds != null) {
			if (incoming.toParticipantIds.contains(getLocalParticipant().participantId) == false) {
				if (hostMode || incoming.messageType != NEW_PLAYER_MESSAGE) {
					if (incoming.messageId != -1) {
						participant.lastMessageId = incoming.messageId;
					}
					return;
				}
			}
		}
		
		// Ignore duplicates of the last message from this participant
		if (hostMode && incoming.messageId != -1 && incoming.messageId == participant.lastMessageId && incoming.messageType != REPLAY_MESSAGE) {
			return;
		}
		
		// If the message ID is more than 1 ahead of our last message ID
		// from this participant we put it on the queue and exit.
		if (hostMode || incoming.messageType == NEW_PLAYER_MESSAGE) {
			if (incoming.messageId != -1 && incoming.messageId > participant.lastMessageId + 1) {
				pendingIncoming.add(new String[]{senderId, json});
				return;
			}
		} else {
			// Until the join has been answered only join messages are handled
			pendingIncoming.add(new String[]{senderId, json});
			return;
		}
		
		JSONObject body = null;
		int bodyMessageId;
		if (incoming.message != null) {
			try {
				body = new JSONObject(incoming.message);
			} catch (JSONException e) {
			}
		}
		
		switch (incoming.messageType) {
			case ACK_MESSAGE:
				bodyMessageId = -1;
				try {
					bodyMessageId = body.getInt("message_id");
				} catch (JSONException e) {
				}
				if (bodyMessageId == localParticipant.lastMessageId) {
					// This ACK is for a message I sent - check for dupes
					if (ackedIds.contains(incoming.fromParticipantId) == false) {
						// Add the participant to the acked ids
						ackedIds.add(incoming.fromParticipantId);
						// See if we have now got acks from all participants
						if (ackedIds.size() == participants.size()) {
							// Ready to send normal messages again
							ackedIds.clear();
							sendReady = true;
							flushPendingMessage();
						}
					}
				}
	
			break;
	
			case NEW_PLAYER_MESSAGE:
				String pid = null;
				try {
					pid = body.getString("participant_id");
				} catch (JSONException e) {
				}

				if (pid.equals(localParticipant.participantId) == false) {
					// Server thinks I'm someone else - adopt the server's ID
					localParticipant.participantId = pid;
				}
				
				hostMode = true;
				Role currentRole = role;
				if (currentRole == Role.Client) {
					// This is a response from the server with all participants; the own seat is
					// kept only while none of them holds it
					participant.isHost = true;
					GameController.getInstance().getPlayer(localParticipant.slot).active = false;
					try {
						JSONArray pList = body.getJSONArray("participants");
						for (int i = 0; i < pList.length(); i++) {
							JSONObject p = (JSONObject) pList.getJSONObject(i);
							String id = p.getString("participant_id");
							String name = p.getString("participant_name");
							int plyrId = p.getInt("participant_player_id");
							int colorId = p.getInt("participant_color_id");
							int avtrId = p.getInt("participant_avatar_id");
							int lstMsg = p.getInt("participant_last_message_id");
							
							Participant remote = findParticipant(id);
							if (remote == null) {
								remote = new Participant(id);
								participants.add(remote);
							}
							remote.name = name;
							remote.slot = plyrId;
							remote.colorId = colorId;
							remote.avatarId = avtrId;
							remote.turnOrder = countConnected() + 1;
							if (remote.lastMessageId < lstMsg) {
								remote.lastMessageId = lstMsg;
							}

							Player player = GameController.getInstance().getPlayer(plyrId);
							player.active = true;
							player.name = name;
							player.avatarResId = AvatarRegistry.getAvatar(avtrId).imageResId;
							GameController.getInstance().setPlayerColor(plyrId, colorId);

							markConnected(remote);
						}

						int coinAmount = body.getInt("coin_amount");

						GameController.getInstance().selectStake(coinAmount);
						
					} catch (JSONException e) {
					}

					List<Integer> inactivePlayers = GameController.getInstance().getInactivePlayers();
					if (inactivePlayers.size() > 0 && inactivePlayers.contains(localParticipant.slot) == false) {
						localParticipant.slot = inactivePlayers.get(0);

						Player plyr = GameController.getInstance().getPlayer(localParticipant.slot);
						plyr.active = true;
						plyr.name = localParticipant.name;
						plyr.avatarResId = AvatarRegistry.getAvatar(localParticipant.avatarId).imageResId;

						localParticipant.colorId = GameController.getInstance().getStartPosition(localParticipant.slot);
						GameController.getInstance().selectColor(localParticipant.colorId);
					}
					if(inactivePlayers.size() == 0){
						GameController.getInstance().showToastOnUiThread(R.string.game_full_error);
						GameController.getInstance().leaveGame();
						return;
					}
					GameController.getInstance().getPlayer(localParticipant.slot).active = true;
					sendParticipantState(true);

				} else if (currentRole == Role.Server){

			        List<String> to = new ArrayList<String>();
			        to.add(incoming.fromParticipantId);
					
					// This is an incoming join request - respond
					JSONObject response = new JSONObject();
					try {
						response.put("participant_id", senderId);
						
						JSONArray pList = new JSONArray();
						
						// Send myself as the first item in the list to the new client
						JSONObject self = new JSONObject();
						self.put("participant_id", localParticipant.participantId);
						self.put("participant_name", localParticipant.name);
						self.put("participant_player_id", localParticipant.slot);
						self.put("participant_color_id", localParticipant.colorId);
						self.put("participant_avatar_id", localParticipant.avatarId);
						self.put("participant_last_message_id", localParticipant.lastMessageId);
						pList.put(self);
						
						for (int i = 0; i < participants.size(); i++) {
							Participant remote = participants.get(i);
							if (remote.participantId.equals(senderId) == false) {
								// Only send connected participants
								if (remote.state == Participant.ConnectionState.Connected) {
									JSONObject p = new JSONObject();
									p.put("participant_id", remote.participantId);
									p.put("participant_name", remote.name);
									p.put("participant_player_id", remote.slot);
									p.put("participant_color_id", remote.colorId);
									p.put("participant_avatar_id", remote.avatarId);
									p.put("participant_last_message_id", remote.lastMessageId);
									pList.put(p);
								}
							}
						}
						
						response.put("participants", pList);
					
						response.put("coin_amount", GameController.getInstance().getEntryFee());

					} catch (JSONException e) {
					}
					dispatchMessage(new NetworkMessage(-1, NEW_PLAYER_MESSAGE, this.localParticipant.participantId, to, response.toString()));
				}
	
			break;
	
			case PLAYER_DISCONNECT_MESSAGE:
				pid = participantId;
				onParticipantDisconnected(pid);
			break;
	
			case REPLAY_MESSAGE:
				// Out of sequence: run the wrapped message through the normal path
				if (incoming.messageId != participant.lastMessageId) {
					onRawMessage(null, incoming.message);
					return;
				}
				sendAck(incoming);
			break;

			case REPEAT_MESSAGE:
				bodyMessageId = -1;
				try {
					bodyMessageId = body.getInt("message_id");
				} catch (JSONException e) {
				}
				// Have we got this message in the recent buffer?
				for (int i = 0; i < recentMessages.size(); i++) {
					if (recentMessages.get(i).messageId == bodyMessageId) {
						dispatchMessage(recentMessages.get(i));
						break;
					}
				}
			break;
			
			case PLAYER_SETUP_MESSAGE:

				pid = null;
				String name = null;
				int plyrId = -1;
				int colorId = -1;
				int avtrId = -1;
				int lstMsg = 0;
				int coinAmount = -1;
				boolean connected = false;
				try {
					pid = body.getString("participant_id");
					name = body.getString("participant_name");
					plyrId = body.getInt("participant_player_id");
					colorId = body.getInt("participant_color_id");
					avtrId = body.getInt("participant_avatar_id");
					if (senderId.equals(pid) && incoming.messageId > 0) {
						lstMsg = incoming.messageId;
					} else {
						lstMsg = body.getInt("participant_last_message_id");
					}
					coinAmount = body.getInt("coin_max_amount");
					connected = body.getBoolean("participant_connected");
				} catch (JSONException e) {
				}
					
				// Get or create the remote participant
				Participant remote = findParticipant(pid);
				if (remote == null) {
					remote = new Participant(pid);
					participants.add(remote);
				} else {
					if (remote.slot >= 0) {
						Player player = GameController.getInstance().getPlayer(remote.slot);
						player.active = false;
					}
				}
				remote.name = name;
				remote.slot = plyrId;
				remote.colorId = colorId;
				remote.avatarId = avtrId;
				if (remote.lastMessageId < lstMsg) {
					remote.lastMessageId = lstMsg;
				}

				Player player = GameController.getInstance().getPlayer(plyrId);
				player.active = true;
				player.name = name;
				player.avatarResId = AvatarRegistry.getAvatar(avtrId).imageResId;
				GameController.getInstance().setPlayerColor(plyrId, colorId);

				if(connected) {
					remote.turnOrder = countConnected() + 1;
					markConnected(remote);
				}

				GameController.getInstance().setParticipantColor(remote.turnOrder, colorId);

				if (role == Role.Server) {
					GameController.getInstance().capMaxStake(coinAmount);
				}
				
				// Online: if the remote took the local player's index, take the one the session assigns
				if (this.transport == TransportType.Online) {
					if (plyrId == localParticipant.slot) {
						localParticipant.slot = onlineSession.getSelfIndex();
						
						Player plyrLocal = GameController.getInstance().getPlayer(localParticipant.slot);
						plyrLocal.active = true;
						plyrLocal.name = localParticipant.name;
						plyrLocal.avatarResId = AvatarRegistry.getAvatar(localParticipant.avatarId).imageResId;
						localParticipant.colorId = GameController.getInstance().getStartPosition(localParticipant.slot);
						GameController.getInstance().selectColor(localParticipant.colorId);
						sendParticipantState(false);

					}
				}
	
			break;
			
			case PLAYER_READY_MESSAGE:
				onParticipantReady(participantId);
			break;
			
			case REMOVE_PLAYER_MESSAGE:
				try {
					pid = body.getString("participant_id");
					onParticipantDisconnected(pid);
				} catch (JSONException e) {
				}
			break;
			
			case MOVE_NETWORK_MESSAGE:
			case MOVE_BOT_MESSAGE:
			break;
			
			case DICE_MESSAGE:
				int pt = 0;
				try {

					pt = body.getInt("dice_points");
					GameController.getInstance().applyRemoteRoll(pt);
				} catch (JSONException e) {
				}
				break;


			case MOVE_MESSAGE:
				int index = 0;
				int id = 0;
				int points = 0;

				try {

					index = body.getInt("move_piece_player_id");
					id = body.getInt("move_piece_id");
					points = body.getInt("move_piece_distance");
					GameController.getInstance().movePieceTo(index, id, points);
				} catch (JSONException e) {
				}
			break;

			case START_MESSAGE:
				coinAmount = -1;
				try {

					coinAmount = body.getInt("coin_amount");
					GameController.getInstance().selectStake(coinAmount);
				} catch (JSONException e) {
				}
			break;

			case TYPING_PLAYER_MESSAGE:
			break;
		}
		
		if (incoming.messageId != -1) {
			participant.lastMessageId = incoming.messageId;
		}
		
		// If we have pending messages - do the next one
		if (hostMode) {
			processNextIncoming();
		}
	}
	
	/**
	 * Check all ready.
	 */
	private void checkAllReady() {
		
		if (localParticipant.ready == false) return;
		
		for (int i = 0; i < participants.size(); i++) {
			if (participants.get(i).ready == false) return;
		}
		
		// Everyone is ready
		for (Participant p : participants) {
		}

		GameController.getInstance().startMultiplayerGame();
	}

	/**
	 * Process next incoming.
	 */
	private void processNextIncoming() {
		// If we have any pending incoming messages
		if (pendingIncoming.size() > 0) {
			// Pick the one at the head of the queue
			String[] next = pendingIncoming.get(0);
			// Remove it from the list
			pendingIncoming.remove(0);
			handleIncoming(next[0], next[1]);
		}
	}
	/**
	 * Find participant by id.
	 *
	 * @param participantId the participant id
	 * @return the participant
	 */
	public Participant findParticipant(String participantId) {
		for (int i = 0; i < participants.size(); i++) {
			if (participants.get(i).participantId.equals(participantId)) {
				return participants.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Reset.
	 */
	public void reset() {
		localParticipant = null;
		participants.clear();
		connectionState = ConnectionState.Disconnected;
		hostMode = false;
		if (onlineSession != null) {
			onlineSession.onStop();
			onlineSession = null;
		}
		if (bluetoothSession != null) {
			bluetoothSession.destroy();
			bluetoothSession = null;
		}
		if (wifiP2pSession != null) {
			wifiP2pSession.close();
			wifiP2pSession = null;
		}
	}

	/**
	 * Sends a movePiece Message
	 */
	public void sendMovePiece(int player, int piece, int distance) {
		JSONObject body = new JSONObject();
		try {
			body.put("move_piece_player_id", player);
			body.put("move_piece_id", piece);
			body.put("move_piece_distance", distance);
		} catch (JSONException e) {
		}

		sendMessage(MOVE_MESSAGE, null, body.toString());
	}
	/**
	 * Sends a numbered message to the other participants.
	 *
	 * @param mtype the mtype
	 * @param recipients the recipients
	 * @param body the body
	 */
	public void sendMessage(int mtype, List<String> recipients, String body) {
		localParticipant.lastMessageId ++;
		NetworkMessage message = new NetworkMessage(localParticipant.lastMessageId, mtype, localParticipant.participantId, recipients, body);
		
		if (sendReady == false) {
			// Add to the pending messages
			pendingMessages.add(message);
			return;
		}
		
		// Record this message in the recent message buffer in case we need to replay it
		recordMessage(message);

		String outJson = message.toJson();
		if (transport == TransportType.Online) {
			onlineSession.broadcastMessage(outJson);
		} else if (transport == TransportType.Bluetooth) {
			bluetoothSession.broadcastMessage(outJson);
		} else if (transport == TransportType.WifiP2p) {
			wifiP2pSession.broadcastMessage(outJson);
		}
	}
	
	/**
	 * Connect bluetooth device. Calls BluetoothGameManager connecting.
	 *
	 * @param device the device
	 */
	public void connectBluetoothDevice(DeviceInfo device) {
		role = Role.Client;
		bluetoothSession.connectTo(device.address);
	}

	/**
	 * Connect wifi p2p device.
	 *
	 * @param device the device
	 */
	public void connectWifiP2pDevice(DeviceInfo device) {
		role = Role.Client;
		wifiP2pSession.connectTo(device.address);
	}
	
	/**
	 * Mark connected.
	 *
	 * @param participant the participant
	 */
	public void markConnected(Participant participant) {
		participant.state = Participant.ConnectionState.Connected;
		GameController.getInstance().updateRemotePlayer(participant);
	}

	/**
	 * Mark connecting.
	 *
	 * @param participantId the participant id
	 */
	public void markConnecting(String participantId) {
		if (findParticipant(participantId) == null) {
			participants.add(new Participant(participantId));
		} else {
			findParticipant(participantId).state = Participant.ConnectionState.Connecting;
		}
	}

	/**
	 * Gets the local participant.
	 *
	 * @return the local participant
	 */
	public Participant getLocalParticipant() {
		return localParticipant;
	}

	/**
	 * Gets the transport.
	 *
	 * @return the transport
	 */
	public TransportType getTransport() {
		return transport;
	}

	/**
	 * Gets the discovered Bluetooth devices.
	 *
	 * @return the discovered devices
	 */
	public List<DeviceInfo> getBluetoothDevices() {
		return bluetoothSession.getDiscoveredDevices();
	}

	/**
	 * Gets the paired Bluetooth devices.
	 *
	 * @return the paired devices
	 */
	public List<DeviceInfo> getBluetoothPairedDevices() {
		return bluetoothSession.getBondedDevices();
	}

	public List<DeviceInfo> getWifiP2pDevices() {
		return wifiP2pSession.getDevices();
	}
	/**
	 * On participant disconnected.
	 *
	 * @param personaId the persona id
	 */
	public void onParticipantDisconnected(String personaId) {

		Participant participant = findParticipant(personaId);

		if (participant == null) {
			return;
		}

		if((participant.state == Participant.ConnectionState.Disconnected)){
			return;
		}
		participant.state = Participant.ConnectionState.Disconnected;

		// Remove any buffered messages from this participant
		for (int i = pendingIncoming.size() - 1; i >= 0; i--) {
			if (pendingIncoming.get(i)[0].equals(personaId)) {
				pendingIncoming.remove(i);
			}
		}

		// If we are the server
		if (role == Role.Server) {
			// Tell everyone else this participant needs removing
			JSONObject json = new JSONObject();
			try {
				json.put("participant_id", personaId);
			} catch (JSONException e) {
			}
			sendMessage(REMOVE_PLAYER_MESSAGE, null, json.toString());
		}

		if (participant.isHost) {
			connectionState = ConnectionState.Disconnected;
			GameController.getInstance().onServerDisconnected();
		}else {
			if(GameController.getInstance().gameState != GameController.GameState.Running
					&& transport != TransportType.Online){
				GameController.getInstance().removeRemotePlayer(participant);
			} else {
				if (countConnected() == 0) {
					GameController.getInstance().onOpponentDisconnected();
				} else {
					GameController.getInstance().removeRemotePlayer(participant);
				}
			}
		}
	}

	/**
	 * Count connected.
	 *
	 * @return the int
	 */
	public int countConnected() {
		int v = 0;
		for (int i = 0; i < participants.size(); i++) {
			if (participants.get(i).state == Participant.ConnectionState.Connected) v++;
		}
		return v;
	}

	/**
	 * On participant ready.
	 *
	 * @param participantId the participant id
	 */
	public void onParticipantReady(String participantId) {
		Participant participant = findParticipant(participantId);
		participant.ready = true;
		GameController.getInstance().setParticipantReady(participant.turnOrder);
		checkAllReady();
	}

	/**
	 * Stop discovery.
	 */
	public void stopDiscovery() {
		if (onlineSession != null) {
			onlineSession.leaveRoom();
		}
		
		if (bluetoothSession != null) {
			bluetoothSession.stopConnection();
		}

		if (wifiP2pSession != null) {
			wifiP2pSession.retry();
		}
	}

	/**
	 * Mark local ready.
	 */
	public void markLocalReady() {
		localParticipant.ready = true;
		// Broadcast the player ready state to the other players
		sendMessage(PLAYER_READY_MESSAGE, null, null);
		checkAllReady();
	}
	/**
	 * Join online game.
	 */
	public void startOnlineClient() {
		startOnlineSession();
		if (SignInManager.getInstance().isSignedIn()) {
			onlineSession.showInvitationInbox();
		} else {
			SignInManager.getInstance().startSignIn();
		}
	}
	/**
	 * Join bluetooth game.
	 *
	 */
	public boolean joinBluetoothGame() {
		role = Role.Client;
		startBluetoothSession();
		if(!bluetoothSession.isBluetoothOn()) {
			bluetoothSession.requestEnable();
			return false;
		}
		bluetoothSession.reloadBondedDevices();
		return true;
	}
	

	/**
	 * Host bluetooth game.
	 */
	public void hostBluetoothGame(){
		role = Role.Server;
		startBluetoothSession();
		if (!bluetoothSession.isBluetoothOn()){
			bluetoothSession.requestEnable();
			return;
		}
		bluetoothSession.startServer();
		GameController.getInstance().showMultiplayerSetup();
	}

	/**
	 * Host online game.
	 */

	public void hostOnlineGame(){
		startOnlineSession();
		role = Role.OnlineServer;

		if (SignInManager.getInstance().isSignedIn()) {
			onlineSession.showSelectOpponents();
		} else {
			SignInManager.getInstance().startSignIn();
		}
	}

	public void joinOnlineGame(){
		startOnlineSession();
		if (SignInManager.getInstance().isSignedIn()) {
			onlineSession.startQuickGame();
		} else {
			SignInManager.getInstance().startSignIn();
		}
	}
	/**
	 * On idle.
	 */
	public void onIdle() {
	}

	public void joinWifiP2pGame(){
		role = Role.Client;
		startWifiP2pSession();
		if (!wifiP2pSession.isWifiEnabled()) {
			GameController.getInstance().showToastOnUiThread(R.string.wifi_is_enabling);
			return;
		}
		wifiP2pSession.restartDiscovery();
	}
	
	public void hostWifiP2pGame(){
		role = Role.Server;
		startWifiP2pSession();
		if (!wifiP2pSession.isWifiEnabled()){
			GameController.getInstance().showToastOnUiThread(R.string.wifi_is_enabling);
			return;
		}
		wifiP2pSession.createGroup();
		GameController.getInstance().showLoadingDialog();
	}

	/**
	 * Sync local name.
	 */
	public void syncLocalName() {
		Player localPlayer = GameController.getInstance().getPlayer(localParticipant.slot);
		localPlayer.name = localParticipant.name;
	}

	/**
	 * Gets the bluetooth session.
	 *
	 * @return the bluetooth session
	 */
	public BluetoothGameManager getBluetoothSession() {
		return bluetoothSession;
	}

	/**
	 * Gets the online session.
	 *
	 * @return the online session
	 */
	public OnlineGameManager getOnlineSession() {
		return onlineSession;
	}
	/**
	 * Gets the role.
	 *
	 * @return the role
	 */
	public Role getRole() {
		return role;
	}

	/**
	 * Gets the connection state.
	 *
	 * @return the connectionState
	 */
	public ConnectionState getConnectionState() {
		return connectionState;
	}

	/**
	 * Gets the transport type.
	 *
	 * @return the transport
	 */
	public TransportType getTransportType() {
		return transport;
	}

	public WifiGameManager getWifiP2pSession() {
		return wifiP2pSession;
	}

	/**
	 * Sends the coin amount, if there are other participants.
	 *
	 * @param coinAmount the coin amount
	 */
	public void sendCoinAmount(int coinAmount) {
		if (participants.size() > 0) {
			JSONObject body = new JSONObject();
			try {
				body.put("coin_amount", coinAmount);
			} catch (JSONException e) {
			}
			sendMessage(START_MESSAGE, null, body.toString());
		}
	}
	/**
	 * Sends the local participant's setup.
	 *
	 * @param connected whether the participant is connected
	 */

	public void sendParticipantState(boolean connected) {
		JSONObject response = new JSONObject();
		try {
			response.put("participant_id", localParticipant.participantId);
			response.put("participant_name", localParticipant.name);
			response.put("participant_player_id", localParticipant.slot);
			response.put("participant_color_id", localParticipant.colorId);
			response.put("participant_avatar_id", localParticipant.avatarId);
			response.put("participant_last_message_id", localParticipant.lastMessageId);
			response.put("coin_max_amount", GameController.getInstance().getCoins());
			response.put("participant_connected", connected);
		} catch (JSONException e) {
		}
		sendMessage(PLAYER_SETUP_MESSAGE, null, response.toString());
	}

	/**
	 * Is player ID free in room.
	 *
	 * @param index the player ID index
	 * @return true, if player is free in room
	 */
	public boolean isPlayerIdFree(int index) {
		for (int i = 0; i < participants.size(); i++) {
			if (participants.get(i).slot == index) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Called when a message has been received from another participant.
	 * The server relays it to the others, then it is handled on the UI thread.
	 *
	 * @param senderId the sender id
	 * @param rawJson the raw json
	 */
	public void onRawMessage(final String senderId, final String rawJson) {
		Role currentRole = role;
		if (currentRole == Role.Server) {
			if (participants.size() > 1) {
				sendDirect(senderId, rawJson);
			}
		}
		GameController.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleIncoming(senderId,rawJson);
			} });
	}

	public void sendDicePoints(int pt) {
		JSONObject body = new JSONObject();
		try {

			body.put("dice_points", pt);
		} catch (JSONException e) {
		}

		sendMessage(DICE_MESSAGE, null, body.toString());
	}

	public void sendDirect(String senderId, String rawJson) {
		if (transport == TransportType.Online) {
			onlineSession.sendMessageExcept(senderId, rawJson);
		} else if (transport == TransportType.Bluetooth) {
			bluetoothSession.forwardMessage(senderId, rawJson);
		} else if (transport == TransportType.WifiP2p) {
			wifiP2pSession.forwardMessage(senderId, rawJson);
		}
	}
}
