/*
 * Plays FLV over HTTP on a dedicated HandlerThread and feeds the response bytes to TXRtmpApi for
 * parsing. After start() checks the URL and play type, the connect notification builds the worker
 * and queues a seek to 0, which becomes a connect at a byte offset. A successful connect starts a
 * read loop in which each MSG_RECV_DATA reads one chunk and queues the next, so disconnect, seek
 * and resume messages can run between reads. Failures schedule delayed reconnects against a retry
 * budget that each completed read refills, and VOD cache events pause and resume the download.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.player.TXMediaPlayer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class TXFlvPlayer extends TXMediaPlayer implements TXRtmpApi.ITXFLVConnectListener
{
	private static final String TAG           = "TXFlvPlayer";
	private final int           FLV_HEAD_SIZE = 9;//flv文件头部字节大小
	//每一帧最大1M，超过则认为是错误包，触发重连
	private final int           MAX_FRAME_SIZE      = 1024 * 1024;
	// 定义了Message的类型
	private final int MSG_CONNECT           = 100;  //连接http服务器
	private final int MSG_RECV_DATA         = 101;  //接收数据
	private final int MSG_DISCONNECT        = 102; 	//断开http服务器
	private final int MSG_RECONNECT         = 103; 	//异步重连
	private final int MSG_SEEK				= 104;  //seek视频时间戳
	private final int MSG_RESUME            = 105;  //恢复播放

	// 连接和读取超时，单位毫秒
	private final int CONNECT_TIMEOUT          = 8000;
	// 每次读取的字节数
	private final int READ_STREAM_SIZE         = 1388;

	// 最大重连次数
	private final int MAX_CONNECT_RETRY_COUNT       = 10;

	// 默认重连次数
	private final int DEFAULT_CONNECT_RETRY_COUNT   = 3;

	// 最小重连次数
	private final int MIN_CONNECT_RETRY_COUNT       = 1;

	// 最大重连间隔，单位秒
	private final int MAX_CONNECT_RETRY_INTERVAL_S  = 30;

	// 最小重连间隔，单位秒。
	private final int MIN_CONNECT_RETRY_INTERVAL_S  = 3;

	////////////////////////////////////  程控事件  //////////////////////////////////
	private static final int VOD_SEEK_READY = 6101;//vod专用事件，seek完成
	private static final int VOD_CACHE_FULL_TO_PAUSE = 6102;//vod专用事件，数据缓存满，暂停下载数据，防止卡顿
	private static final int VOD_CACHE_EMPTY_TO_RESUME =6103;//vod专用事件，数据不足，继续下载数据

	/**
	 * Both are created once in startInternal and torn down only in stop(); once the handler is
	 * null, every guarded follow-up send is skipped.
	 */
	private HandlerThread       mFlvThread          = null;
	private Handler             mFlvHandler         = null;
	private InputStream         mInputStream        = null;
	HttpURLConnection mConnection = null;
	/**
	 * Reallocated on each successful connect and reused for every read on that connection.
	 */
	private byte[]              mPacketBytes        = null;
	private boolean             mRecvData           = false;
	private int                 mConnectRetryCount  = DEFAULT_CONNECT_RETRY_COUNT; // 重连次数
	/**
	 * Decremented on each reconnect attempt and refilled from mConnectRetryCount on start() and
	 * after each read.
	 */
	private int                 mConnectRetryLeftCount = mConnectRetryCount; // 剩余重连次数
	/**
	 * In seconds; asyncReconnect multiplies it by 1000 to get the message delay.
	 */
	private int 				mConnectRetryInterval  = MIN_CONNECT_RETRY_INTERVAL_S; //重连间隔

	public TXFlvPlayer(Context context)
	{
		super(context);
		TXRtmpApi.setTXFlvConnectListener(this);
	}

	/**
	 * @brief 设置重连次数
	 * @param count 次数，[count: 1~10]，默认: 3次
	 */
	public void setConnectRetryCount(int count)
	{
		// Out-of-range values fall back to the default instead of being clamped: 0 or 11 both
		// become 3, while 10 is kept.
		if( count > MAX_CONNECT_RETRY_COUNT || count < MIN_CONNECT_RETRY_COUNT) {
			Log.e(TAG,"rtmpsdk flv set ConnectRetryCount out of range! set cout is "+count);
			mConnectRetryCount = DEFAULT_CONNECT_RETRY_COUNT;
		}else {
			mConnectRetryCount = count;
		}
	}

	/**
	 * @brief 设置重连间隔
	 * @param interval 重连时间间隔，[interval: 3 ~ 30]，默认: 3秒
	 */
	public void setConnectRetryInterval(int interval)
	{
		// Out-of-range values fall back to the minimum, not to the nearest bound: 31 becomes 3,
		// not 30.
		if( interval > MAX_CONNECT_RETRY_INTERVAL_S || interval < MIN_CONNECT_RETRY_INTERVAL_S) {
			Log.e(TAG, "rtmpsdk flv set ConnectRetryInterval out of range! set interval is " + interval);
			mConnectRetryInterval = MIN_CONNECT_RETRY_INTERVAL_S;
		}else{
			mConnectRetryInterval = interval;
		}
	}

	@Override
	public int start(String playUrl)
	{
		// Rejects bad input before super.start() runs; only a ".flv" substring is checked, so a
		// URL with a query string after it still passes.
		if(TextUtils.isEmpty(playUrl) || !playUrl.contains(".flv")){
			Log.d(TAG,"flv url is invalid :"+playUrl);
			return -1;
		}

		if( mPlayType != TXLivePlayer.PLAY_TYPE_VOD_FLV
		 && mPlayType != TXLivePlayer.PLAY_TYPE_LIVE_FLV )
		{
			Log.d(TAG,"flv play type  is invalid : "+mPlayType);
			return -1;
		}

		Log.d(TAG,"flv play start play");
		// No HTTP work starts here; loading begins only from onRecvConnectNofity, through the
		// listener registered in the constructor.
		super.start(playUrl);


		// 初始化重连次数
		mConnectRetryLeftCount = mConnectRetryCount;
		mPlayUrl = playUrl;
		return 0;
	}

	@Override
	public void stop()
	{
		super.stop();

		Log.d(TAG,"flv play stop play");

		if (mFlvHandler != null)
		{
			// Pending reads, seeks and delayed reconnects are dropped before the disconnect is
			// queued; nulling the handler then turns later sends from the worker into no-ops.
			mFlvHandler.removeCallbacksAndMessages(null);
			mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
			mFlvHandler = null;
		}

		// With no budget left, a reconnect that is already running takes the give-up branch.
		mConnectRetryLeftCount = 0;
		if (mFlvThread != null)
		{
			// quitSafely still delivers the disconnect queued above before the looper ends.
			mFlvThread.quitSafely();
			mFlvThread = null;
		}
	}

	@Override
	public void pause() {
		TXRtmpApi.pause();
		if( mFlvHandler != null)
		{
			Log.w(TAG,"flv play pause");
			// Only closes the HTTP connection; the thread and handler stay, and resume reconnects
			// from the loaded file offset.
			mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
		}
	}

	@Override
	public void resume() {
		TXRtmpApi.resume();
		if( mFlvHandler != null)
		{
			Log.w(TAG,"flv play resume");
			mFlvHandler.sendEmptyMessage(MSG_RESUME);
		}
	}

	@Override
	public void seek(long position)
	{
		if (mFlvHandler != null)
		{
			Log.d(TAG,"flv play seek");
			Message msg = new Message();
			msg.what = MSG_SEEK;
			// The position is narrowed to int so it fits in arg1.
			msg.arg1 = (int) position;
			mFlvHandler.sendMessage(msg);
		}

	}

	@Override
	public void onPlayEvent(final int event, final Bundle param)
	{
		// Events are handled on mNotifyHandler's thread and reach the worker only through queued
		// messages.
		mNotifyHandler.post(new Runnable() {
			@Override
			public void run()
			{
				// Cache-full only drops the connection; a later cache-empty event reconnects,
				// because MSG_RESUME acts only when mConnection is null.
				if (event == VOD_CACHE_FULL_TO_PAUSE) {
					//缓存满，暂停消耗数据，防止卡顿
					if( mFlvHandler != null)
					{
						Log.w(TAG,"flv play pause");
						mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
					}
				} else if (event == VOD_CACHE_EMPTY_TO_RESUME){
					//缓存空，恢复消耗数据，继续下载
					if( mFlvHandler != null)
					{
						Log.w(TAG,"flv play resume");
						mFlvHandler.sendEmptyMessage(MSG_RESUME);
					}
				}else if (event == VOD_SEEK_READY) {
					//seek完成事件不做处理，也不转发
				}else if(event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS){
					int progress = param.getInt("EVT_PLAY_PROGRESS", 0);
					//progress 不在当前进度之后的合理范围内时忽略，避免重复或跳变
					if((mCurrentPlaybackTime <= progress) && (mCurrentPlaybackTime + 10 > progress))
					{
						if (mListener != null) {
							mListener.onPlayEvent(event, param);
						}
						mCurrentPlaybackTime = progress;
					}else{
						Log.w(TAG,"update progress ignore "+mCurrentPlaybackTime+","+progress);
					}
				}else{
					// Every other event except VOD_SEEK_READY is forwarded unchanged.
					if (mListener != null)
						mListener.onPlayEvent(event, param);
				}
			}
		});
	}

	private void startInternal()
	{
		// Creation is lazy and guarded, so repeated notifications reuse one thread and handler,
		// but each one restarts loading from position 0 below.
		if (mFlvThread == null)
		{
			Log.d(TAG,"FlvThread start");
			mFlvThread = new HandlerThread("FlvThread");
			mFlvThread.start();
		}

		if (mFlvHandler == null)
		{
			Log.d(TAG,"FlvHandler start");
			mFlvHandler = new Handler(mFlvThread.getLooper()){
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == MSG_CONNECT)
					{
						try
						{
							// Drops any previous connection, so only one response is read at a
							// time.
							if (mConnection != null){
								mConnection.disconnect();
								mConnection = null;
							}

							URL url = new URL(mPlayUrl);
							mConnection = (HttpURLConnection)url.openConnection();
							mConnection.setConnectTimeout(CONNECT_TIMEOUT);
							mConnection.setReadTimeout(CONNECT_TIMEOUT);
							// Asks for an uncompressed body, so the bytes read are the raw stream.
							mConnection.setRequestProperty("Accept-Encoding", "identity");
							if(mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV) {
								// For VOD the offset in arg1 becomes an open-ended range; for
								// example, offset 5000 sends "bytes=5000-". Live requests send no
								// Range header.
								mConnection.setRequestProperty("Range", "bytes=" + msg.arg1 + "-");
							}
							mConnection.setInstanceFollowRedirects(true);
							mConnection.connect();

							// HttpURLConnection throws FileNotFoundException here for a 404 or 410
							// response, which is handled below.
							mInputStream = mConnection.getInputStream();
							mPacketBytes = new byte[READ_STREAM_SIZE];
							// Reset only after the stream opens, so the 404 branch below tests
							// whether the previous connection received data.
							mRecvData = false;
							TXRtmpApi.setLoadFinished(false);

							// Resolves the host again, on this worker thread, only to report the
							// server IP.
							String connectedIP = InetAddress.getByName(mConnection.getURL().getHost()).getHostAddress();
							Bundle bundle = new Bundle();
							bundle.putString("EVT_DESCRIPTION", "step1：已连接服务器");
							TXRtmpApi.onPushEvent(TXLiveConstants.PLAY_EVT_CONNECT_SUCC, bundle);
							TXRtmpApi.notifyConnectedServerIP(connectedIP);

							Log.d(TAG,"flv play start connect at offset["+msg.arg1+"] serverIP:"+connectedIP);

						}catch (SocketTimeoutException e){

							asyncReconnect();
							return;

						}catch (FileNotFoundException e){

							// A 404 before any data means the stream is missing and is reported as
							// a network error; after data has arrived it is treated as the end of
							// the stream.
							if (!mRecvData) {
								stopConnect("该流地址无视频");
							} else {
								// 服务端认为播放结束，通知底层播放完毕
								TXRtmpApi.setLoadFinished(true);
								if( mFlvHandler != null)
								{
									mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
								}
							}
							return;

						}catch (Exception e){

							e.printStackTrace();
							asyncReconnect();
							return;
						}
						// Reached only on success, and starts the read loop.
						if (mFlvHandler != null)
						{
							mFlvHandler.sendEmptyMessage(MSG_RECV_DATA);
						}

					}else if (msg.what == MSG_RECV_DATA)
					{
						if (mInputStream != null)
						{
							try{
								// Blocks for up to CONNECT_TIMEOUT ms; a timeout goes to the
								// SocketTimeoutException branch.
								int actualRead = mInputStream.read(mPacketBytes, 0, READ_STREAM_SIZE);
								if (actualRead > 0)
								{
									if( mRecvData == false) {
										Log.w(TAG,"flv play receive first packet");
										mRecvData = true;
									}
									// Example: a returned remainder of 2000000 exceeds 1048576 and
									// forces a reconnect, which ends this loop because no further
									// MSG_RECV_DATA is queued.
									int data_remain_size = TXRtmpApi.parseStreamData(mPacketBytes, actualRead);
									if (data_remain_size > MAX_FRAME_SIZE)
									{
										Log.e(TAG,"flv play parse frame: "+data_remain_size+",sart recoonect");
										asyncReconnect();
										return;
									}

								}else if (actualRead < 0)
								{
									//服务端认为播放结束
									TXRtmpApi.setLoadFinished(true);
									// The disconnect is queued ahead of the MSG_RECV_DATA sent
									// below, so it closes the stream first and that read finds
									// mInputStream null, which ends the loop.
									if( mFlvHandler != null)
									{
										mFlvHandler.sendEmptyMessage(MSG_DISCONNECT);
									}
								}

								//收到数据恢复重连次数
								mConnectRetryLeftCount = mConnectRetryCount;

								if (mFlvHandler != null)
								{
									mFlvHandler.sendEmptyMessage(MSG_RECV_DATA);
								}

							}catch (SocketTimeoutException e){
								// Timeouts and socket errors only schedule a retry, and the
								// retry's connectFrom replaces the stream and connection.
								asyncReconnect();
							}catch (SocketException e){
								asyncReconnect();
							}catch (Exception e){
								//重置连接状态，稍后重连
								mInputStream = null;
								// Any other failure tears the connection down now, before the
								// delayed retry runs.
								if (mConnection != null) {
									mConnection.disconnect();
								}
								mConnection =  null;
								e.printStackTrace();
								asyncReconnect();
							}
						}

					}else if (msg.what == MSG_DISCONNECT)
					{
						// Leaves mConnection null, which is the state MSG_RESUME checks before it
						// reconnects.
						if (mConnection != null)
						{
							try
							{
								Log.d(TAG,"fly play disconnect");
								mConnection.disconnect();
								mConnection = null;
								if (mInputStream != null){
									mInputStream.close();
									mInputStream = null;
								}
							}catch (Exception e){
								Log.e(TAG,"disconnect http error");
								e.printStackTrace();
							}
						}
					}else if (msg.what == MSG_RECONNECT) {

						reconnect();

					}else if (msg.what == MSG_SEEK) {
						int pos = msg.arg1;
						// A reconnect's seek(-1) keeps the playback time, so progress goes on from it.
						if (pos >= 0) {
							mCurrentPlaybackTime = pos;
						}
						int offset = TXRtmpApi.seek(pos);//向底层设置seek位置，此处仅使用了offset
						connectFrom(offset);  //开始重新加载数据
					}else if(msg.what == MSG_RESUME){
						// Acts only after a disconnect; a resume while still connected is ignored.
						if (mConnection == null){
							Log.w(TAG,"flv play resume");
							int offset = TXRtmpApi.getFileOffset();//获取当前已加载到的文件偏移
							connectFrom(offset);  //开始重新加载数据
						}
					}
				}
			};
		}

		//从头开始接收数据
		seek(0);
	}

	@Override
	public void onRecvConnectNofity() {
		// Entry point for loading, called through the listener set in the constructor.
		startInternal();
	}

	private void asyncReconnect(){
		if( mFlvHandler != null) {
			// Example: with the default interval of 3, the retry runs 3000 ms later.
			mFlvHandler.sendEmptyMessageDelayed(MSG_RECONNECT, mConnectRetryInterval*1000);
		}
	}

	private void reconnect(){
		// The budget counts consecutive failures, because each read refills it: with a count of 3,
		// three reconnects are tried and the fourth failure gives up.
		if (mConnectRetryLeftCount > 0) {
			if( mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV){
				// VOD passes -1 so MSG_SEEK keeps the playback time; live passes 0, which resets
				// it.
				seek(-1);
			} else if(mPlayType == TXLivePlayer.PLAY_TYPE_LIVE_FLV){
				seek(0);
			}
			mConnectRetryLeftCount--;
			Log.w(TAG, "flv play reconnect " + mConnectRetryLeftCount);
			Bundle bundle = new Bundle();
			bundle.putString("EVT_DESCRIPTION", "step1：网络断连, 已启动自动重连!");
			TXRtmpApi.onPushEvent(TXLiveConstants.PLAY_WARNING_RECONNECT, bundle);
		}else {
			mInputStream = null;
			if(mConnection != null){
				mConnection.disconnect();
			}

			// Only reports the error event; the thread and handler remain until stop().
			stopConnect("网络断连, 且经多次抢救无效, 可以放弃治疗!");
		}
	}

	private void stopConnect(String errMsg){
		Log.w(TAG,"flv play final stop");
		Bundle bundle = new Bundle();
		bundle.putString("EVT_DESCRIPTION", "step1：" + errMsg);
		TXRtmpApi.onPushEvent(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, bundle);
	}

	private void connectFrom(int offset){
		// Clears the stream before queuing, so a pending read finds mInputStream null and stops.
		mInputStream = null;
		if( mConnection != null ){
			mConnection.disconnect();
			mConnection = null;
		}
		// Cleared before each new connect; it is set again only at end of stream or on a 404 after
		// data has arrived.
		TXRtmpApi.setLoadFinished(false);
		Message msgConnect = new Message();
		msgConnect.what = MSG_CONNECT;
		msgConnect.arg1 = offset;
		if( mFlvHandler != null){
			mFlvHandler.sendMessage(msgConnect);
		}
	}
}
