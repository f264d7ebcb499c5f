package com.mall.ibbg.common;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.mall.ibbg.activitys.SuceedActivity;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * Waits for the paid result of one order on the push server (Config.host:Config.port).
 * ACTION_START with the order code under "key" connects and sends the line {"key":"CODE"}; the
 * server answers with one line, the JSON of OrderResponse.OrderResData, which is stored in
 * IBBGApplication.pushjsonData before SuceedActivity opens. A second ACTION_START closes the
 * previous connection and watches the new code; ACTION_STOP closes it and stops the service.
 */
public class NettyPushService extends Service {

	public static final String ACTION_START = "ACTION_START";
	public static final String ACTION_STOP = "ACTION_STOP";
	public static final String KEY = "key";

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int MAX_LINE = 8192;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private EventLoopGroup mGroup;
	private Channel mChannel;
	/** The order code watched now; results for an older code are dropped. */
	private volatile String mWatching;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_START.equals(action)) {
			String code = intent.getStringExtra(KEY);
			if (!Utils.isNull(code)) {
				watch(code);
			}
		} else if (ACTION_STOP.equals(action)) {
			shutdown();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		shutdown();
		super.onDestroy();
	}

	/**
	 * Closes the previous connection and connects for code; Netty connects on its own thread.
	 */
	private synchronized void watch(final String code) {
		closeChannel();
		mWatching = code;
		if (mGroup == null) {
			mGroup = new NioEventLoopGroup(1);
		}
		Bootstrap bootstrap = new Bootstrap()
				.group(mGroup)
				.channel(NioSocketChannel.class)
				.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT)
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new LineBasedFrameDecoder(MAX_LINE),
								new StringDecoder(StandardCharsets.UTF_8),
								new StringEncoder(StandardCharsets.UTF_8),
								new PushHandler(code));
					}
				});
		MyLog.info(getClass(), "watch " + code + " on " + Config.host + ":" + Config.port);
		ChannelFuture future;
		try {
			future = bootstrap.connect(Config.host, Config.port);
		} catch (RuntimeException e) {
			MyLog.error(getClass(), "push address not usable: " + Config.host + ":" + Config.port, e);
			return;
		}
		mChannel = future.channel();
		future.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture f) {
				if (f.isSuccess()) {
					JsonObject line = new JsonObject();
					line.addProperty(KEY, code);
					f.channel().writeAndFlush(line.toString() + "\n");
				} else {
					MyLog.error(NettyPushService.class, "push connect failed: " + f.cause());
				}
			}
		});
	}

	private synchronized void closeChannel() {
		if (mChannel != null) {
			mChannel.close();
			mChannel = null;
		}
	}

	private synchronized void shutdown() {
		mWatching = null;
		closeChannel();
		if (mGroup != null) {
			mGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS);
			mGroup = null;
		}
	}

	/**
	 * On the main thread: keeps the pushed JSON and opens the result screen in a new task.
	 */
	private void onPushed(final String code, final String json) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!code.equals(mWatching)) {
					return;
				}
				mWatching = null;
				IBBGApplication.getInstance().pushjsonData = json;
				Intent intent = new Intent(NettyPushService.this, SuceedActivity.class);
				intent.putExtra(SuceedActivity.KEY_FLGS, "true");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	}

	/** Reads the server's line for one order code, then closes the connection. */
	private class PushHandler extends SimpleChannelInboundHandler<String> {
		private final String code;

		PushHandler(String code) {
			this.code = code;
		}

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, String msg) {
			String json = msg.trim();
			if (json.length() == 0) {
				return;
			}
			MyLog.info(NettyPushService.class, "pushed for " + code + ": " + json);
			onPushed(code, json);
			ctx.close();
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			MyLog.error(NettyPushService.class, "push channel error: " + cause);
			ctx.close();
		}
	}
}
