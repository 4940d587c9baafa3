package com.quadalix.net;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.talbenor.data.TeamApplication;
import org.talbenor.log.TeamLog;
import org.talbenor.system.SystemConfig;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedList;

/**
 * The one TCP link to the server. A link connects on its own thread, writes its first packet
 * (a login request) and then reads packets, each handed to JsonLogic.switchJson on the main
 * thread. Queued packets are written only while the user is logged in (setLogin(true)).
 * A failed connect or a dropped link sends "org.crm.data.Connect.Action".
 */
public class TcpManager {

	private static final String Tag = "TcpManager";
	private static final int CONNECT_TIMEOUT = 10000;

	private TeamApplication mApplication;
	private Handler mHandler;

	private final Object mLock = new Object();
	/** Packets sent with onAddSendData(false, ..): written before the others. */
	private LinkedList<byte[]> mFirstList = new LinkedList<byte[]>();
	private LinkedList<byte[]> mSendList = new LinkedList<byte[]>();
	private boolean isLogin = false;

	private TcpLink mLink;

	/** The logic server login kept by onLogicConnect(.., true), for onStartTcpThread. */
	private String mLogicIp;
	private int mLogicPort;
	private byte[] mLogicPacket;

	public TcpManager(TeamApplication application) {
		this.mApplication = application;
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	/** Connects to the login server and sends first (a request of the login protocol). */
	public void onLoginConnect(String host, int port, byte[] first) {
		synchronized (mLock) {
			mFirstList.clear();
			mSendList.clear();
		}
		onConnect(host, port, first);
	}

	/**
	 * Connects to the logic server and sends the login packet. With keep the login is kept, so
	 * that onStartTcpThread can log in again after the link is lost; a trial login is not kept.
	 */
	public void onLogicConnect(String ip, int port, byte[] login, boolean keep) {
		synchronized (mLock) {
			if (keep) {
				mLogicIp = ip;
				mLogicPort = port;
				mLogicPacket = login;
			} else {
				mLogicIp = null;
				mLogicPacket = null;
			}
		}
		onConnect(ip, port, login);
	}

	/**
	 * Queues a packet; a null packet is skipped. Packets queued with last == false are written
	 * before those queued with last == true.
	 */
	public void onAddSendData(boolean last, byte[] data) {
		if (data == null) {
			return;
		}
		synchronized (mLock) {
			if (last) {
				mSendList.add(data);
			} else {
				mFirstList.add(data);
			}
			mLock.notifyAll();
		}
	}

	public void setLogin(boolean login) {
		synchronized (mLock) {
			isLogin = login;
			mLock.notifyAll();
		}
	}

	public boolean isLogin() {
		synchronized (mLock) {
			return isLogin;
		}
	}

	/** Logs in again with the kept login when no link is open. */
	public void onStartTcpThread() {
		String ip;
		int port;
		byte[] login;
		synchronized (mLock) {
			if (mLink != null || mLogicPacket == null) {
				return;
			}
			ip = mLogicIp;
			port = mLogicPort;
			login = mLogicPacket;
		}
		onConnect(ip, port, login);
	}

	/** Closes the link and drops the kept login (the login failed or the user left). */
	public void onStopTcpThread() {
		synchronized (mLock) {
			isLogin = false;
			mLogicIp = null;
			mLogicPacket = null;
		}
		onCloseLink();
	}

	/**
	 * Closes the link and logs in again with the kept login; without one the link is dropped as
	 * lost (used by Heartbeat).
	 */
	void onReconnect() {
		TcpLink link;
		synchronized (mLock) {
			link = mLogicPacket == null ? mLink : null;
		}
		if (link != null) {
			onLinkLost(link, new IOException("heartbeat timeout"));
			return;
		}
		onCloseLink();
		onStartTcpThread();
	}

	/** Closes the link and forgets everything queued or kept. */
	public void onDestroyTcp() {
		synchronized (mLock) {
			isLogin = false;
			mLogicIp = null;
			mLogicPacket = null;
			mFirstList.clear();
			mSendList.clear();
		}
		onCloseLink();
	}

	private void onConnect(String host, int port, byte[] first) {
		TcpLink link = new TcpLink(host, port, first);
		TcpLink old;
		synchronized (mLock) {
			old = mLink;
			mLink = link;
		}
		if (old != null) {
			old.close();
		}
		link.start();
	}

	private void onCloseLink() {
		TcpLink old;
		synchronized (mLock) {
			old = mLink;
			mLink = null;
			mLock.notifyAll();
		}
		if (old != null) {
			old.close();
		}
	}

	/** Called from a link thread when its connect failed or its socket broke. */
	private void onLinkLost(TcpLink link, IOException e) {
		final boolean trialLost;
		synchronized (mLock) {
			if (link.closed) {
				return;
			}
			// a trial login is not kept: once its link is gone the trial is over
			trialLost = isLogin && mLogicPacket == null;
			link.closed = true;
			if (mLink == link) {
				mLink = null;
			}
			mLock.notifyAll();
		}
		link.closeSocket();
		TeamLog.showErrorLog(Tag, "link lost: " + e);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mApplication.sendBroadcast(new Intent("org.crm.data.Connect.Action"));
				if (trialLost && SystemConfig.getIntence(mApplication).isExperience()) {
					mApplication.sendBroadcast(new Intent("org.crm.data.Experience.Action"));
				}
			}
		});
	}

	private void onRevPacket(final int id, final String json) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mApplication.getJsonLogic().switchJson(id, json);
			}
		});
	}

	/**
	 * The next queued packet for link, waiting while there is none or the user is not logged in;
	 * null once the link is closed.
	 */
	private byte[] takeSendData(TcpLink link) throws InterruptedException {
		synchronized (mLock) {
			while (!link.closed && (!isLogin || (mFirstList.isEmpty() && mSendList.isEmpty()))) {
				mLock.wait();
			}
			if (link.closed) {
				return null;
			}
			return mFirstList.isEmpty() ? mSendList.poll() : mFirstList.poll();
		}
	}

	/** A packet whose write failed goes back to the head of the queue. */
	private void putBackSendData(byte[] data) {
		synchronized (mLock) {
			mFirstList.addFirst(data);
		}
	}

	private class TcpLink {

		private final String host;
		private final int port;
		private final byte[] first;
		private final Socket socket = new Socket();
		/** Guarded by mLock. */
		private boolean closed = false;

		private TcpLink(String host, int port, byte[] first) {
			this.host = host;
			this.port = port;
			this.first = first;
		}

		private void start() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					onRead();
				}
			}, "TcpRead").start();
		}

		private void onRead() {
			OutputStream out;
			DataInputStream in;
			try {
				socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
				out = socket.getOutputStream();
				in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				if (first != null) {
					out.write(first);
					out.flush();
				}
			} catch (IOException e) {
				onLinkLost(this, e);
				return;
			}

			final OutputStream output = out;
			new Thread(new Runnable() {
				@Override
				public void run() {
					onWrite(output);
				}
			}, "TcpWrite").start();

			String[] json = new String[1];
			try {
				while (true) {
					int id = mApplication.getClientAPI().onReadPacket(in, json);
					onRevPacket(id, json[0]);
				}
			} catch (IOException e) {
				onLinkLost(this, e);
			}
		}

		private void onWrite(OutputStream out) {
			try {
				while (true) {
					byte[] data = takeSendData(this);
					if (data == null) {
						return;
					}
					try {
						out.write(data);
						out.flush();
					} catch (IOException e) {
						putBackSendData(data);
						onLinkLost(this, e);
						return;
					}
				}
			} catch (InterruptedException e) {
				// the link is being closed
			}
		}

		/** Closes on purpose: no Connect.Action is sent for it. */
		private void close() {
			synchronized (mLock) {
				closed = true;
				mLock.notifyAll();
			}
			closeSocket();
		}

		private void closeSocket() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
