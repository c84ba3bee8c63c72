/*
 * Wraps one Netty 3 client connection at a time: start builds a bootstrap on a shared NIO channel
 * factory, installs a fresh ClientHandler and waits until the connect attempt finishes. Channel
 * events then flow through that handler to the caller's MessageListener. The channel and handler
 * fields are shared between the calling thread and Netty's threads, which is why they are volatile
 * and copied into locals before use.
 */
package com.example.mytt.netty;

import android.util.Log;

import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.DefaultExceptionEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * Netty 3 TCP客户端（云端长连接、局域网设备连接共用）
 * start() 阻塞到连接有结果为止，调用方在子线程中调用；连接失败、异常或对方关闭连接都以一次
 * exceptionCaught 通知监听者（调用方据此重连）；closeChannel() 主动关闭的连接不通知。
 */
public class ChatClient {

    /**
     * Callbacks arrive on Netty's threads rather than on the thread that called start.
     */
    public interface MessageListener {
        void onMessageReceived(MessageEvent e);

        void channelConnected();

        void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e);

        void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e);

        void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e);
    }

    //所有连接共用一个NIO线程池
    private static ChannelFactory channelFactory;

    /**
     * Written by start and again by channelConnected; it is never reset to null on close, so
     * callers test isOpen or isConnected rather than null.
     */
    private volatile Channel channel;
    /**
     * Handler of the latest connection, kept so closeChannel can mark it as already reported
     * before closing.
     */
    private volatile ClientHandler handler;

    /**
     * Created once on first use and shared by every ChatClient, so all connections run on the same
     * boss and worker pools.
     */
    private static synchronized ChannelFactory getFactory() {
        if (channelFactory == null) {
            channelFactory = new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool());
        }
        return channelFactory;
    }

    /**
     * 连接 host:port；已有未关闭的连接时不再重复连接
     */
    public void start(String host, int port, MessageListener listener) {
        ChannelFuture future;
        // The lock makes check-and-connect atomic; a second start during the wait below sees the
        // still-connecting channel as open and returns, so two channels are never opened.
        synchronized (this) {
            if (channel != null && channel.isOpen()) {
                Log.e("ChatClient", "连接已存在：" + host + ":" + port);
                return;
            }
            // A new handler per connection gives each its own closedReported flag, so closing an
            // old channel cannot silence reports for a new one.
            final ClientHandler newHandler = new ClientHandler(listener);
            ClientBootstrap bootstrap = new ClientBootstrap(getFactory());
            bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
                public ChannelPipeline getPipeline() {
                    return Channels.pipeline(newHandler);
                }
            });
            bootstrap.setOption("tcpNoDelay", true);
            bootstrap.setOption("keepAlive", true);
            // Connect attempts give up after 5000 ms, which bounds how long start blocks.
            bootstrap.setOption("connectTimeoutMillis", 5000);
            // Stored before connect so closeChannel can find it even while the connection is still
            // pending.
            handler = newHandler;
            future = bootstrap.connect(new InetSocketAddress(host, port));
            // The future already holds its channel before the connection completes, so it can be
            // stored at once.
            channel = future.getChannel();
        }
        // Waits for success, failure or timeout; interrupts do not end the wait.
        future.awaitUninterruptibly();
        // Failure is only logged here; the listener hears of it through the handler's close
        // report.
        if (!future.isSuccess()) {
            Log.e("ChatClient", "连接失败：" + host + ":" + port + "，" + future.getCause());
        }
    }

    /**
     * 已连接时发送数据，否则丢弃
     */
    public void sendMessage(byte[] data) {
        // One local copy so the checks and the write use the same channel even if start replaces
        // it meanwhile.
        Channel ch = channel;
        if (data == null || ch == null || !ch.isConnected()) {
            Log.e("ChatClient", "未连接，数据未发送");
            return;
        }
        // Returns without waiting for the write; wrappedBuffer does not copy, so the array must
        // stay unchanged until writeComplete.
        ch.write(ChannelBuffers.wrappedBuffer(data));
    }

    public boolean isConnect() {
        Channel ch = channel;
        return ch != null && ch.isConnected();
    }

    public void closeTcp() {
        closeChannel();
    }

    /**
     * 主动关闭连接，不通知监听者
     */
    public void closeChannel() {
        Channel ch = channel;
        ClientHandler h = handler;
        // Nothing to close before the first start.
        if (ch == null || h == null) {
            return;
        }
        // Setting the flag first means the channelClosed that close triggers finds it already set
        // and stays silent.
        h.closedReported.set(true);
        ch.close();
    }

    /**
     * 每个连接一个，把事件转给监听者；关闭只报告一次
     */
    private class ClientHandler extends SimpleChannelHandler {
        private final MessageListener listener;
        /**
         * compareAndSet on this flag lets only the first of exceptionCaught and channelClosed
         * through to the listener.
         */
        private final AtomicBoolean closedReported = new AtomicBoolean(false);

        ClientHandler(MessageListener listener) {
            this.listener = listener;
        }

        void reportClosed(ChannelHandlerContext ctx, ExceptionEvent e) {
            // For an I/O error, exceptionCaught reports first and the channelClosed that follows
            // is swallowed; for a remote close only channelClosed fires, and it reports a
            // ClosedChannelException.
            if (closedReported.compareAndSet(false, true)) {
                listener.exceptionCaught(ctx, e);
            }
        }

        @Override
        public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
            listener.onMessageReceived(e);
        }

        @Override
        public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
            channel = ctx.getChannel();  // start() may not have stored it yet; the listener sends at once
            listener.channelConnected();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
            reportClosed(ctx, e);
        }

        @Override
        public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
            // Forwarded every time regardless of the flag, so the listener sees this even after
            // closeChannel.
            listener.channelDisconnected(ctx, e);
        }

        @Override
        public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
            //对方关闭（主动关闭时已不再通知）
            reportClosed(ctx, new DefaultExceptionEvent(ctx.getChannel(), new ClosedChannelException()));
        }

        @Override
        public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) {
            listener.writeComplete(ctx, e);
        }
    }
}
