/*
 * Runs a peer-to-peer game session over UDP, holding a peer table keyed by address and port and
 * passing incoming data to the registered GameSessionListeners. Outgoing data goes through each
 * peer's reliableConnector or straight through the shared UDPConnection. startGameSession starts
 * each peer's send loop and then a start synchronization: a client sends a sync packet to the
 * host, and the host, once every other member has reported, broadcasts a start time so each side
 * schedules onStart or onRestart. After a game, waitForRematch snapshots the peers and opens a
 * vote that sendRematchRequest and incoming rematch packets fill in. checkResult then tallies the
 * vote, drops decliners, picks a new host and reports to rematchListener, while transaction
 * counters stop stale timeouts from acting.
 */
package com.garbevan.api.networklmpl.udp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garbevan.GameSession;
import com.garbevan.GameSessionListener;
import com.garbevan.GameSet;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.Room;
import com.garbevan.User;
import com.garbevan.api.networklmpl.udp.lib.UDPPacket;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.api.util.NetworkUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSessionImpl implements UDPConnectionServiceListener {
	
	/**
	 * gameSessionType is private and only assigned at its declaration, so finish always takes the
	 * listener branch.
	 */
	private static final int InternetSession = 0;
	private static final int NearbySession = 1;
	
	private int gameSessionType = InternetSession;
	
	/**
	 * Keyed by a caller-chosen string, so registering again under an existing key replaces the
	 * earlier listener; Hashtable rejects null keys and values.
	 */
	private Hashtable<String, GameSessionListener> gameSessionListeners;
	private GameSession gameSession;
	private UDPConnection connection;
	/**
	 * Looked up both by String.valueOf(ipv4) plus port from an incoming packet and by
	 * NetworkUtil.inetToLongLong(address, port), so a peer is found only when it was stored under
	 * a key of the form used at that lookup.
	 */
	private Hashtable<String,Peer> peers;
	/**
	 * Both are set in sync state 6 from the broadcast start time and the host's subDeviceTime, and
	 * are only logged.
	 */
	private double timeDifference;
	private double startTime;
	/**
	 * Counts state-5 sync packets on the host; startSynchronousProcessing resets it to zero.
	 */
	private int synchronizeCount;
	/**
	 * Stays false until the first start callback has run, so that sync calls onStart and every
	 * later one calls onRestart.
	 */
	private boolean restartFlag;
	private boolean isStarted;									// 開始フラグ
	private boolean isPosted;									// リマッチ結果を送信済みかどうか
	private boolean isVotingTimeoutCheckNecessary;				// リマッチ中に時間切れを判定するか

	/**
	 * Each sync start increments it and captures the value, and state 6 increments it again, so a
	 * pending 13-second timeout sees a different value and does nothing.
	 */
	private int synchronizationTransactionCounter;
	/**
	 * Each waitForRematch increments it; a timeout or check that carries an older value is ignored
	 * by checkResult.
	 */
	private int rematchCheckTransactionCounter;
	private Hashtable<String,Peer> cachedPeersForRematch;		// リマッチ開始時点のピアリストをキャッシュしておく
	/**
	 * Recreated empty at the end of every startSynchronousProcessing, then filled with the peers a
	 * rematch sync came from.
	 */
	public Hashtable<String,Peer> rematchTable;
	/**
	 * onReceiveData spins on this before handling a sync packet, so a sync that arrives before
	 * startGameSession has set it waits.
	 */
	private boolean syncProcStarted = false;
	
	public RematchListener rematchListener;
	
	private ReliableConnectorListenerImpl rclistener;
	
	/**
	 * The connection stays null until onAvailable is called; the single rclistener is shared by
	 * every peer's connector.
	 */
	public GameSessionImpl(GameSession gameSession){
		super();
		this.gameSession = gameSession;
		gameSessionListeners = new Hashtable<String, GameSessionListener>();
		peers = new Hashtable<String, Peer>();
		this.rclistener = new ReliableConnectorListenerImpl();
	}
	
	/**
	 * The array is sized before enumerating, and its order is the Hashtable's unspecified order.
	 */
	public GameSessionListener[] getListeners(){
		int len = this.gameSessionListeners.size();
		GameSessionListener[] ls = new GameSessionListener[len];
		Enumeration<GameSessionListener> es = this.gameSessionListeners.elements();
		
		int cnt = 0;
		while(es.hasMoreElements()){
			ls[cnt++] = es.nextElement();
		}
		return ls;
	}
	
	public void registerListener (String key, GameSessionListener listener){
		this.gameSessionListeners.put(key, listener);
	}
	
	public void removeListener(String key){
		this.gameSessionListeners.remove(key);
	}
	
	public void removeAllListener(){
		this.gameSessionListeners.clear();
	}
	
	/**
	 * Order is unspecified; peerList gives join order.
	 */
	public Peer[] getPeers(){
		Enumeration<Peer> ps = this.peers.elements();
		Peer[] arrPeer = new Peer[this.peers.size()];
		int c = 0;
		while(ps.hasMoreElements()){
			arrPeer[c++] = ps.nextElement();
		}
		return arrPeer;
	}
	
	/**
	 * Sorts ascending by joinedNumber; Collections.sort is stable, so peers with equal numbers
	 * keep their Hashtable enumeration order.
	 */
	public List<Peer> peerList(){
		Collection<Peer> collection = this.peers.values();
		List<Peer> peerList = new ArrayList<Peer>(collection);
		Collections.sort(peerList, new Comparator<Peer>(){
			@Override
			public int compare(Peer object1, Peer object2) {
				int result = 0;
				if(object1.joinedNumber < object2.joinedNumber) result = -1;
				else if(object1.joinedNumber > object2.joinedNumber) result = 1;
				return result;
			}
		});
		return peerList;
		
	}
	
	/**
	 * Keeps peers that are connecting and are not the self peer, compared by reference, collecting
	 * them in a three-slot buffer and then copying the non-null entries into an exact-size array;
	 * with self, A connecting and B not, the result is [A].
	 */
	public Peer[] getAvailablePeers(){
		int count = 0;
		Enumeration<Peer> ps = this.peers.elements();
		Peer[] cache = new Peer[3];
		while(ps.hasMoreElements()){
			Peer peer = ps.nextElement();
			if( peer != UDPController.getSelfPeer() && peer.isConnecting ){
				cache[count++] = peer;
			}
		}
		
		int cnt = 0;
		Peer[] newList = new Peer[count];
		for( Peer peer : cache ){
			if(peer!=null) newList[cnt++] = peer;
		}
		
		return newList;
	}
	
	/**
	 * Replaces the contents rather than the reference, so later changes to the argument table do
	 * not reach this session, though the Peer objects are shared.
	 */
	public void setPeers(Hashtable<String,Peer> peers) {
		this.peers.clear();
		this.peers.putAll(peers);
	}
	
	/**
	 * The NearbySession branch is empty, so only the Internet branch notifies listeners.
	 */
	public void finish(GameSet gameSet){
		if(gameSessionType==NearbySession){
			
		}else if(gameSessionType==InternetSession){
			Collection<GameSessionListener> values = gameSessionListeners.values();
			for( GameSessionListener gameSessionListener : values ) {
				if( gameSessionListener != null ){
					gameSessionListener.onFinishGameSession(gameSet);
				}
			}
		}
	}
	
	/**
	 * UDP接続が利用可能になったときに、その接続を保持する
	 */
	public void onAvailable(UDPConnection connection) {
		this.connection = connection;
	}
	
	/**
	 * GameSessionが開始されたの時に呼び出す処理
	 */
	public void startGameSession() {
		Log.i("GameSessionImpl", "startGameSession()");
		// onAvailable must have run first, since every peer's loop is started with
		// this.connection.
		Peer[] peers = getPeers();
		
		for( Peer peer : peers ){
			if( peer == null )PNLog.i(LogFilter.GameSession, "Peer is Null");
			if( peer.reliableConnector == null )PNLog.i(LogFilter.GameSession, "reliableConnector Null");
			if( this.connection == null )PNLog.i(LogFilter.GameSession, "connection Null");
			
			peer.reliableConnector.startLoop(this.connection);
			peer.isConnecting = true;
		}
		// Comes after the loops start because startSynchronousProcessing sends the client's sync
		// packet through host.reliableConnector.
		this.rclistener.startSynchronousProcessing();
		isStarted = true;
		// Set only after startSynchronousProcessing returns, so a sync packet handled meanwhile
		// waits in onReceiveData until here.
		syncProcStarted = true;
	}

	/**
	 * GameSessionが終了する時に呼び出す処理
	 */
	public void endGameSession() {
		// Only the loops of connecting peers are stopped; isConnecting stays true, which is what
		// waitForRematch relies on to restart them.
		Peer[] peers = getPeers();
		
		for (Peer peer : peers) {
			if (peer.isConnecting) {
				peer.reliableConnector.stopLoop();
			}
		}
		isStarted = false;
	}
	
	/**
	 * 対戦相手からの応答タイムアウトを有効にする
	 * 応答タイムアウトを有効にする
	 * @param time seconds to wait for the opponents' answers
	 */
	public void waitForRematch(int time){
		// 自分は実際にリマッチに参加するので、このタイミングで入力情報を元にPeer情報を更新しておく
		Peer selfPeer = UDPController.getSelfPeer();
		selfPeer.rematchFlag = false; 
		selfPeer.receivedRematchMessage = false;
		isStarted = false;
		// A sync packet of the next start waits again until this device has started it.
		syncProcStarted = false;
		// checkResult and the timeout act only while this is true, and checkResult clears it once
		// a tally completes.
		isVotingTimeoutCheckNecessary = true;
		
		Room room = GarbevanController.getInstance().getCurrentRoom();
		int activeMember = 0;
		for (Peer p:peers.values()) {
			if (p.isConnecting) activeMember ++;
			// endGameSession stopped the send loops; the rematch messages go out through them again
			if (p.isConnecting && !p.reliableConnector.alive) p.reliableConnector.startLoop(this.connection);
		}
		// A copy, so peers later removed from peers after a NO answer are still counted when
		// checkResult tallies answers.
		cachedPeersForRematch = new Hashtable<String, Peer>(peers);
		// Returns early unless every room slot holds a connecting peer. With a maximum of 4 and
		// only 3 connecting, no sync is broadcast, although the vote flags above are already
		// reset and the snapshot is taken.
		if (room.getMaxMemberNum() != activeMember) return;
			
		
		PNLog.i(LogFilter.WaitForRematch, "waitForRematch");
		JSONObject object;
		try {
			// If the JSON cannot be built, no sync is sent and no timeout is scheduled.
			object = JSONUtil.buildDoJSONObject("p2p.rematch.sync");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		byte[] bytes = object.toString().getBytes();
		PNLog.i(LogFilter.WaitForRematch, "send rematch data = " + bytes);
		for (Peer p:peers.values()) {
			// Sends to every connecting peer whose user ID differs from self's, the same filter as
			// getOpponents.
			if (p.user.getUserId()!=selfPeer.user.getUserId() && p.isConnecting) {
				P2PPacket p2p;
				p2p = UDPControllerUtil.CreateRematchPacket(bytes, p.address, p.udpPort);
				p.reliableConnector.send(p2p);
			}
		}
		// Opponents that have not answered within time seconds, such as one that left the room
		// before its answer arrived, are tallied as not continuing, once self has chosen to continue.
		final int transaction = ++rematchCheckTransactionCounter;
		// The delay is time seconds converted with a long multiply, so 10 gives 10000 ms, and the
		// callback runs on the main thread whichever thread called this.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				// Acts only for the latest vote while it is still open and only if self chose to
				// continue; marking the other snapshot peers as answered lets the count in
				// checkResult complete, each being tallied by whatever rematchFlag it holds.
				if (transaction == rematchCheckTransactionCounter && isVotingTimeoutCheckNecessary
						&& UDPController.getSelfPeer().rematchFlag) {
					for (Peer p : cachedPeersForRematch.values()) {
						if (p != UDPController.getSelfPeer()) p.receivedRematchMessage = true;
					}
					checkResult(transaction);
				}
			}
		}, time * 1000L);
	}
	
	/**
	 * Filters by user ID rather than by reference, unlike getAvailablePeers.
	 */
	private List<Peer> getOpponents( Peer selfPeer ){
		List<Peer> opponents = new ArrayList<Peer>();
		for( Peer p:peers.values() ){
			if( p.user.getUserId() != selfPeer.user.getUserId() && p.isConnecting){
				opponents.add(p);
			}			
		}
		return opponents;
	}
	
	/**
	 * 対戦相手へのリマッチ意思を送信します
	 */
	public void sendRematchRequest(boolean yesOrNo) {

		JSONObject json = null;
		
		try {
			// Receivers read anything other than YES in is_continue as NO.
			json = JSONUtil.buildDoJSONObject("p2p.rematch.request");
			if (yesOrNo) {
				json.put("is_continue", "YES");
			} else {
				json.put("is_continue", "NO");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Peer selfPeer = UDPController.getSelfPeer();
		byte[] data = json.toString().getBytes();
		for (Peer p:peers.values()) {
			if (p.user.getUserId() != selfPeer.user.getUserId() && p.isConnecting) {
				P2PPacket p2p;
				p2p = UDPControllerUtil.CreateRematchPacket(data, p.address, p.udpPort);
				p.reliableConnector.send(p2p);
			}
		}
		// Self's choice is recorded only after the packets are queued, so the check that follows
		// sees self as answered.
		isPosted = true;

		// 自分のリマッチ意向をPeer情報に反映する
		selfPeer.rematchFlag = yesOrNo; 
		selfPeer.receivedRematchMessage = true;

		// 自分が全員にリマッチの意向を通知し終わったならば、集計結果をチェックする
		if (yesOrNo) // 選択項目が「続ける」の場合のみチェックする
			checkResult(rematchCheckTransactionCounter);
	}
	
	/**
	 * Type 1 goes through the peer's reliableConnector and type 2 straight through the connection;
	 * any other type sends nothing and returns false, so true only says the type was recognised.
	 */
	public boolean send(byte[] data, Peer target, int type) {
		
		PNLog.i(LogFilter.GameSession, "send(byte[] data, Peer target, int type)");
		
		boolean ret = false;
		
		switch (type) {
		case 1: // 信頼性のある送信
			sendReliable(data, target);
			ret = true;
			break;
		case 2: // 信頼性のない送信
			sendUnreloable(data, target);
			ret = true;
			break;
		}
		
		return ret;
	}

	private void sendReliable(byte[] data, Peer target) {
		P2PPacket p2p = UDPControllerUtil.CreateReliableDataPacket(data, target.address, target.udpPort);
		target.reliableConnector.send(p2p);
	}

	/**
	 * Bypasses the peer's connector and uses the shared connection, so onAvailable must have been
	 * called first.
	 */
	private void sendUnreloable(byte[] data, Peer target) {
		UDPPacket udpPacket = UDPControllerUtil.CreateUnreliableDataPacket(data, target.address, target.udpPort);
		this.connection.sendDataToPeer(udpPacket);
	}

	/**
	 * Server packets are only logged.
	 */
	public void onReceiveFromServer(UDPPacket packet, UDPConnection connection) {
		PNLog.i(LogFilter.GameSession, "onReceiveFromServer(UDPPacket packet, UDPConnection connection)");
	}
	
	/**
	 * Peerからデータが送信されてきたときに呼び出される処理
	 */
	public void onReceiveFromPeer(UDPPacket packet, UDPConnection connection) {
		try {
			Peer from = peers.get(String.valueOf(packet.ipv4) + packet.port);
			PNLog.i(LogFilter.TCPonUDP, "peers key ="+packet.ipv4+packet.port);
			// Packets from unknown peers or ones marked not connecting, such as after a NO vote,
			// are logged and dropped.
			if (from != null && from.isConnecting) {
				// 正しい送信(既に登録済みのPeerから送信されたデータ)の場合の処理
				P2PPacket[] packets;
				// One datagram can carry several P2P packets, and each is handled on its own.
				packets = P2PPacket.blockUnpack(packet.data);
				
				for (P2PPacket pk:packets) {
					// Four fields are read from theFlag by index and compared with the values
					// below as getFlag returns them.
					int sendType = P2PPacket.getFlag(pk.theFlag, 3);
					int command = P2PPacket.getFlag(pk.theFlag, 2);
					int method = P2PPacket.getFlag(pk.theFlag, 1);
					int type = P2PPacket.getFlag(pk.theFlag, 0);
	
					switch (sendType) {					
					case 16777216: // 信頼性のある送信
						// Set on every reliable packet so the connector's callbacks reach
						// rclistener.
						from.reliableConnector.setListener(this.rclistener);
						from.reliableConnector.recv(type, pk, from);
	
						break;
					// Only one command, method and type combination is delivered to listeners;
					// other unreliable packets are dropped without a log.
					case 33554432: // 信頼性のない送信
						switch (command) {		
						case 131072:
							switch (method) {
							case 256:
								if (type == 1) {
									Enumeration<GameSessionListener> es = this.gameSessionListeners.elements();
									while (es.hasMoreElements()) {
										GameSessionListener listener = es.nextElement();
										listener.onReceive(gameSession, pk.data, from);
									}
								}
								break;
							}
							
							break;
						}
						break;
					default:
						break;
					}
				}
				
			} else {
				PNLog.w(LogFilter.TCPonUDP, "Invalid packet from unregistered peer or already disconnected peer.");
			}
		} catch (Throwable e) {
			PNLog.e(LogFilter.GameSession, e);
		}
		
	}

	@Override
	public void onError(Exception e) {
		PNLog.e(LogFilter.GameSession, e);
	}

	/**
	 * reliableConnectorからのイベント処理リスナー
	 */
	class ReliableConnectorListenerImpl implements ReliableConnectorListener {
		/**
		 * Created in startSynchronousProcessing on the caller's looper; sync state 6 posts to it,
		 * so it must have run before a state-6 packet arrives.
		 */
		Handler handler;

		/**
		 * Peer同士の接続が失敗したときに呼び出される処理
		 */
		public void onConnectionFaild(Peer peer) {
			Log.i("GameSessionImpl", "onConnectionFaild()");
			Enumeration<GameSessionListener> list = gameSessionListeners.elements();
			
			while (list.hasMoreElements()) {
				GameSessionListener listener = list.nextElement();
				listener.onFail(gameSession, peer, "Detected heartbeat timeout.");
			}
		}
		
		public void onDisconnect(Peer peer) {
			Log.i("GameSessionImpl", "onDisconnect()");
			Enumeration<GameSessionListener> list = gameSessionListeners.elements();
			
			while (list.hasMoreElements()) {
				GameSessionListener listener = list.nextElement();
				listener.onDisconnect(gameSession, peer);
			}
		}

		/**
		 * Peerから信頼性のある通信でデータを受信した時に呼び出される処理
		 */
		public void onReceiveData(final Peer peer, P2PPacket packet) {
			Log.i("GameSessionImpl", "onReceiveData()");
			PNLog.i(LogFilter.Synchronous,"ReliableListener::onReceiveData");
			
			// The first switch delivers data to listeners for command 131072 and method 256 and
			// returns for any command but the two listed; both listed commands then reach the
			// method switch below.
			int command = P2PPacket.getFlag(packet.theFlag, 2);
			int method = P2PPacket.getFlag(packet.theFlag, 1);

			switch (command) {
			
			case 65536:
				break;
			case 131072:
				switch (method) {
				case 256:
					Enumeration<GameSessionListener> list = gameSessionListeners.elements();
					
					while (list.hasMoreElements()) {
						GameSessionListener listener = list.nextElement();
						listener.onReceive(gameSession, packet.data, peer);
					}
					
					break;
				}
				break;
			default:
				return;
			}
			
			switch (method) {
			case 512: // 同期パケット
				// Yields until startGameSession sets syncProcStarted; waitForRematch clears it, so
				// a sync for the next game waits until this device starts that game.
				while (!syncProcStarted) {
					Thread.yield();
				}
				
				SyncData syncData = new SyncData();
				syncData.unpack(packet.data);

				sync(syncData, peer, 0, gameSession.getRoom());
				break;
			case 768: // リマッチパケット
				onReceivedRematchPacket(peer, packet);
				break;
			}
			
		}

		public void startSynchronousProcessing() {
			Log.i("GameSessionImpl", "startSynchronousProcessing()");
			
			try {
				// Listeners hear onAvailable before any sync packet is sent.
				GameSessionListener[] listeners = getListeners();
				for (GameSessionListener listener : listeners) {
					listener.onAvailable(gameSession);
				}

				Room currentRoom = gameSession.getRoom();
				
				/*
				 *  1. SyncData オブジェクト作成
				 *  2. ホストを検索
				 *  3. SyncData から P2PPacket オブジェクト作成
				 *  4. パケット送信
				 */
				SyncData syncData = new SyncData();
				
				Peer host = null;
				Peer[] peers = gameSession.getPeers();
				
				// The host is found by its isHost flag and stays null if no peer has it.
				for( Peer p : peers ){
					if( p.isHost ){
						host = p;
						break;
					}
				}
				
				// Incrementing first makes any earlier pending timeout return without acting.
				final int copyedTransactionCounter = ++synchronizationTransactionCounter;
				syncData.command = 257;
				synchronizeCount = 0;
				
				handler = new Handler(Looper.myLooper());
				// The 13-second timeout is never removed from the handler; state 6 disarms it by
				// changing the counter.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (copyedTransactionCounter != synchronizationTransactionCounter) {
							return;
						}
						
						PNLog.w(LogFilter.GameSession,"Synchronous processing timeout.");
						Collection<GameSessionListener> values = gameSessionListeners.values();
						for( GameSessionListener gameSessionListener : values ){
							if( gameSessionListener != null ){
								gameSessionListener.onFail(gameSession, null, "Synchronous processing timeout.");
							}
						}
					}
				}, 13000L);
				
				
				// Only a non-owner sends state 5 to the host; the owner waits for the others'
				// packets.
				if( !currentRoom.isOwner() ){
					PNLog.i(LogFilter.GameSession,"Self is client. Send synchronous packet to host.");
					syncData.state = 5;
					P2PPacket packet = UDPControllerUtil.CreateSyncPacket(syncData, host.address , host.udpPort );
					Log.i("GameSessionImpl", "Host addr=" + host.address + ":" + host.udpPort);
					host.reliableConnector.send(packet);
				}else{
					PNLog.i(LogFilter.GameSession,"Self is host. Wait for opponents packet.");
				}
			} catch (Throwable th) {
				PNLog.e(LogFilter.GameSession, th);
			}

			// Outside the try, so the table is reset even when the steps above throw.
			rematchTable = new Hashtable<String,Peer>();
			
		}

		private void sync(SyncData syncData, Peer peer, int cnt, Room room) {
			Log.i("GameSessionImpl", "sync()");
			PNLog.i(LogFilter.Synchronous, "sync(SyncData syncData, Peer peer, int cnt, Room room)");
			
			PNLog.i(LogFilter.Synchronous, "syncData = " + syncData.command);
			
			// Seconds since the epoch, with milliseconds as the fraction.
			double time = System.currentTimeMillis() / 1000.0;
			
			if (syncData.command == 257) {
				switch (syncData.state) {
				/*
				 * 同期送信の受信
				 * 
				 * 1. client から同期送信を受け取る
				 * 2. 全ての client から受け取ったら startTime を設定
				 * 3. 準備完了パケットをすべての client に送信
				 * 4. 自分自身も準備完了として処理する
				 */
				case 5:
					PNLog.i(LogFilter.Synchronous, "SyncData.kSyncSend");
					
					// 各クライアントから同期受信処理が完了したら次に進む
					PNLog.i(LogFilter.Synchronous,"MaxMember:"+ room.getMaxMemberNum() + " SyncCnt:" +synchronizeCount);
					// Counts arrivals, not distinct peers: with a maximum of 4 members the third
					// state-5 packet makes 3 equal 4 - 1, so the host broadcasts its own time as
					// state 6.
					if (room.getMaxMemberNum() - 1 == ++synchronizeCount) {
						PNLog.i(LogFilter.Synchronous, "OK. Synchronized!");
						syncData.state = 6;
						syncData.startTime = time; 
				
						for (Peer p : getAvailablePeers()) {
							P2PPacket packet = UDPControllerUtil.CreateSyncPacket(syncData, p.address ,p.udpPort);
							p.reliableConnector.send(packet);
						}
						
						// The host runs the state-6 branch itself with the same syncData, so it
						// schedules its start like the clients.
						sync(syncData, peer, cnt, room);
					} 
					
					break;
					/*
					 * 同期通知
					 * 
					 * 準備完了を受け取ったら、1秒後にゲームの開始（または再開）を通知する
					 */
				case 6:
					// Changing the counter makes the pending 13-second timeout do nothing.
					synchronizationTransactionCounter++;
					Peer host = getPeers()[0];
					
					startTime = syncData.startTime;
					timeDifference = host.subDeviceTime/1000.0;

					
					// The cast applies before the multiply, so a startTime of 12.7 is logged as
					// 12000.
					long c_startTime = (long)startTime*1000L;
					long c_timeDifference = (long)timeDifference*1000L;
					long c_absoluteTime = UDPControllerUtil.getAbsoluteTime()*1000L;
					
					String log = String.format("ServerTime:"+c_startTime+"ms DiffTime:"+c_timeDifference+"ms DeviceTime:"+c_absoluteTime+"ms");
					PNLog.i(LogFilter.Synchronous, log);
					// The start callback runs 1000 ms later on the handler, and restartFlag is set
					// only after all listeners were called.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Enumeration<GameSessionListener> e = gameSessionListeners.elements();
							for (; e.hasMoreElements();) {
								GameSessionListener handler = e.nextElement();
								if (restartFlag) {
									handler.onRestart(gameSession);
								} else {
									handler.onStart(gameSession);
								}
							}
							
							restartFlag = true;
						}
					}, 1000);
					break;
				}
			}
		}
	}

	/**
	 * 再戦開始リクエストのチェック
	 * 
	 * @param aTransaction
	 */
	private void checkResult(int aTransaction) {
		// Proceeds only for the current vote and only while it is open, so a stale timeout or a
		// second call after a completed tally does nothing.
		if (aTransaction == rematchCheckTransactionCounter &&
			isVotingTimeoutCheckNecessary) {

			// 全員からリマッチの意思を受け取っていなければ何もしない
			int memberValidationCounter = 0;
			for( Peer p : cachedPeersForRematch.values() ){
				if( p.receivedRematchMessage ) memberValidationCounter++;
			}
			// Waits until every peer in the snapshot, self included if present, has an answer
			// recorded.
			if( memberValidationCounter != cachedPeersForRematch.size() ) return;

			// Cleared before any callback so that a nested or later call cannot tally this vote
			// again.
			isVotingTimeoutCheckNecessary = false;			
			// コールバックや人数などのチェック
			
			int yesCounter = 0;
			// 集計結果を拾ってくる（Yesカウント人数）
			for( Peer p : cachedPeersForRematch.values() ){
				
				// A NO voter still in peers is removed here; one already removed by
				// onReceivedRematchPacket is only left out of the yes count.
				if( p.rematchFlag ){
					yesCounter++;
				}else if(peers.get(NetworkUtil.inetToLongLong(p.address, p.udpPort)) != null){
					// A NO answer has already removed its peer; this one timed out.
					
					if( NetworkUtil.inetToLongLong(p.address, p.udpPort) != null){
						peers.remove(NetworkUtil.inetToLongLong(p.address, p.udpPort));
					}

					if (rematchListener!=null) {
						rematchListener.onLeaveUser(p.user);
					}

					Collection<GameSessionListener> values = gameSessionListeners.values();
					for( GameSessionListener gameSessionListener : values ){
						if( gameSessionListener != null ){
							gameSessionListener.onDisconnect(gameSession, p);
						}
					}

					
					p.isConnecting = false;
					
					PNLog.i(LogFilter.CheckResult, "-------------------remove------------------");
					PNLog.i(LogFilter.CheckResult, p.user.getUsername()+" was deleted.");
					
				}
			}
			
			// ホストを再設定
			// 再割り振りは現状参加状況（joinedNumber）の順番で
			// A joiner numbers itself from 0 like the members it paired with, so among equal numbers
			// the current host, the earliest member, comes first.
			Collection<Peer> collection = this.peers.values();
			List<Peer> newPeersList = new ArrayList<Peer>(collection);
			// Ascending by joinedNumber, with isHost first among equal numbers: numbers 0 (host),
			// 0 and 1 sort as host, the other 0, then 1.
			Collections.sort(newPeersList, new Comparator<Peer>(){
				@Override
				public int compare(Peer object1, Peer object2) {
					int result = 0;
					if(object1.joinedNumber < object2.joinedNumber){
						result = -1;
					}else if(object1.joinedNumber > object2.joinedNumber){
						result = 1;
					}else if(object1.isHost != object2.isHost){
						result = object1.isHost ? -1 : 1;
					}
					return result;
				}
			});
				
			Room currentRoom = GarbevanController.getInstance().getCurrentRoom();
			Peer selfPeer = UDPController.getSelfPeer();

			
			// The first yes-voter in join order is the new host, and self is the owner only if it is
			// that peer. With no yes vote the host is left unchanged.
			for( Peer p : newPeersList ){
				if( p.rematchFlag ){
					currentRoom.setOwner(selfPeer.address.equals(p.address)
						&& selfPeer.udpPort == p.udpPort);
					for( Peer q : newPeersList ) q.isHost = (q == p);
					break;
				}
			}
			
			// The list is built after removals, so it holds only peers still in the table.
			if (rematchListener!=null) {
				rematchListener.onDecidedRematchResult(newPeersList);
			}
			
			
			// With a maximum of 4 and 3 yes votes, listeners get the remaining users and only the
			// owner is told to unlock; a full yes count has the owner start the rematch.
			if( currentRoom.getMaxMemberNum() != yesCounter ){
				List<User> userArray = new ArrayList<User>();
				for( Peer p : newPeersList ){
					userArray.add(p.user);
				}
				if (rematchListener!=null) {
					rematchListener.onUpdateJoinedUsers(userArray);
				}
				
				if( currentRoom.isOwner() ){
					if (rematchListener!=null) {
						rematchListener.onUnlock();
					}
				}
				
			}else if(currentRoom.isOwner()){
				rematchListener.onRematchStart();
			}

			// リマッチフラグのリセット処理	
			for( Peer p : peers.values() ){
				p.rematchFlag = false;
				p.receivedRematchMessage = false;
			}

			isPosted = false;
		}
	}

	/**
	 * リマッチ関係の通信を受信後のハンドリング処理
	 * 
	 * @param peer
	 * @param packet
	 */
	private void onReceivedRematchPacket(Peer peer, P2PPacket packet) {
		// The bytes are decoded with the platform default charset.
		JSONObject json = null;
		try {
			json = new JSONObject(new String(packet.data));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String command = json.optString("do", "");
		if (command.equals("p2p.rematch.sync")) { // リマッチ同期命令だった場合

			// Keyed by address and port, so repeated syncs from one peer count once; with a
			// maximum of 4 the dialog opens when the third distinct peer arrives, and only at that
			// exact size.
			rematchTable.put(NetworkUtil.inetToLongLong(peer.address, peer.udpPort), peer);

			Room currentRoom = GarbevanController.getInstance().getCurrentRoom();

			
			if ((rematchTable.size() == (currentRoom.getMaxMemberNum()-1))// 一緒にリマッチするオーナー以外のクライアントの数
					&& rematchListener!=null ) {
				rematchListener.onShowRematchDialog();
			}
		} else if (command.equals("p2p.rematch.request" )) { // リマッチ要求が来たら
		
			// リマッチを続けるかどうかの意思
			boolean isContinue = json.optString("is_continue", "NO").equals("YES");
			
			// リマッチ意思を返信したピアを取り出し、その意思を反映させる
			String key = NetworkUtil.inetToLongLong(peer.address, peer.udpPort);
			Peer p = peers.get(key);
			p.rematchFlag = isContinue;
			p.receivedRematchMessage = true;

			// 該当したものが NO の意思なら返信したピアをテーブルから除去する
			if (!isContinue) {
				// A NO answer removes the peer now and marks it not connecting, so
				// onReceiveFromPeer drops its later packets.
				if (key != null) {
					peers.remove(key);
				}

				if (rematchListener!=null) {
					rematchListener.onLeaveUser(p.user);
				}

				Collection<GameSessionListener> values = gameSessionListeners.values();
				for( GameSessionListener gameSessionListener : values ){
					if( gameSessionListener != null ){
						gameSessionListener.onDisconnect(gameSession, p);
					}
				}


				p.isConnecting = false;
			}
			// Once self has chosen to continue, each vote that comes in checks whether all are in,
			// on the main thread like the other checks.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (UDPController.getSelfPeer().rematchFlag) checkResult(rematchCheckTransactionCounter);
				}
			});
		} 
		
	}
}
