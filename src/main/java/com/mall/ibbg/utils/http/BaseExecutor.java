/*
 * Runs BaseTask requests off the calling thread and sends their results back through a Handler.
 * connectInPool wraps a task in AsyncCallable, which calls listener.onConnection, inside a
 * FutureTask whose done() packs the TaskResult into a Message. TaskHandler receives that Message
 * on the handler's thread and calls onProcessData or onException. TaskTread is an AsyncTask route
 * to the same handler. mEnableAsync is the shared switch: after disconnect clears it, new tasks
 * are ignored and finished results are not delivered. The class also keeps a one-thread scheduler
 * for delayed and repeating Runnables.
 */
package com.mall.ibbg.utils.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.exception.VDataSourceException;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 功能描述：网络请求数据任务处理执行器 
 * 
 * 
 */
public class BaseExecutor {
	/**
	 * A Message from obtainMessage starts with what 0, so a message left unset counts as an error.
	 */
	private static final int MESSAGE_POST_ERROR = 0;
	private static final int MESSAGE_POST_RESULT = 1;
	/**
	 * Created with no looper argument, so listener callbacks run on the thread that built this
	 * executor.
	 */
	private TaskHandler mHandler;
	private OnTaskHandlerListener mListener;
	private ExecutorService mTaskPool;

	// 提供线程池轮询访问
	private ScheduledExecutorService mTaskSche;

	private boolean mIsSyncConnecting;
	private boolean mEnableAsync;

	/**
	 * Picks a fixed-size pool of threadSize threads instead of a cached pool when the pool is
	 * first created.
	 */
	private boolean isMultiThread = false;
	private int threadSize = 1;

	public BaseExecutor(OnTaskHandlerListener listener) {
		mListener = listener;
		mHandler = new TaskHandler();
		mIsSyncConnecting = false;
		mEnableAsync = true;
	}

	public BaseExecutor(OnTaskHandlerListener listener, int threadSize) {
		mListener = listener;
		mHandler = new TaskHandler();
		mIsSyncConnecting = false;
		mEnableAsync = true;
		isMultiThread = true;
		this.threadSize = threadSize;
	}

	/**
	 * Takes effect only before the pool exists; after the first connectInPool, a new size applies
	 * only once stopConnect or disconnect clears the pool.
	 */
	public void setThreadPoolSize(int threadSize) {
		isMultiThread = true;
		this.threadSize = threadSize;
	}

	/**
	 * 作用：获取线程池.
	 * 
	 * @return the thread pool
	 */
	public ExecutorService getThreadPool() {
		// The pool is created on first use and reused until stopConnect or disconnect sets it to
		// null.
		if (mTaskPool == null) {
			if (isMultiThread) {
				mTaskPool = Executors.newFixedThreadPool(threadSize);
			} else {
				mTaskPool = Executors.newCachedThreadPool();
			}
		}
		return mTaskPool;
	}

	/**
	 * 执行一个异步任务.
	 * 
	 * @param task
	 *            参数
	 */
	public void connectInPool(BaseTask task) {
		// A null task, or any task after disconnect, is dropped without a callback.
		if (task != null && mEnableAsync) {
			AsyncCallableFuture asycCall = new AsyncCallableFuture(
					new AsyncCallable(task));
			getThreadPool().submit(asycCall);
		}
	}

	/**
	 * 执行一个子线程.
	 * 
	 * @param task
	 *            线程body
	 */
	public void connectInPool(Runnable task) {
		// A plain Runnable gets no result delivery through the handler.
		if (task != null && mEnableAsync) {
			getThreadPool().submit(task);
		}
	}

	/**
	 * 启动一个延时子线程.
	 * 
	 * @param command
	 *            线程body
	 * @param delay
	 *            延迟间隔
	 */
	public void connectInSche(Runnable command, long delay) {
		if (command != null) {
			if (mTaskSche == null) {
				// One scheduler thread serves both delayed and repeating tasks, so a long task
				// holds up the rest; stopConnect leaves it, and disconnect shuts it down.
				mTaskSche = Executors.newScheduledThreadPool(1);
			}
			mTaskSche.schedule(command, delay, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 启动一个轮询任务.
	 * 
	 * @param command
	 *            线程body
	 * @param initialDelay
	 *            启动延时间隔
	 * @param rate
	 *            轮询间隔
	 */
	public void connectAtRate(Runnable command, long initialDelay, long rate) {
		if (command != null) {
			if (mTaskSche == null) {
				mTaskSche = Executors.newScheduledThreadPool(1);
			}
			// This uses a fixed delay, not a fixed rate: a 300 ms run with rate 1000 starts the
			// next run about 1300 ms after the previous start.
			mTaskSche.scheduleWithFixedDelay(command, initialDelay, rate,
					TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Nothing in this class sets mEnableAsync back to true, so the executor takes no new pool
	 * tasks after this. Running pool tasks may finish, but done() skips delivery; scheduled tasks
	 * are interrupted.
	 */
	public void disconnect() {
		mEnableAsync = false;
		if (mTaskPool != null) {
			mTaskPool.shutdown();
			mTaskPool = null;
		}
		if (mTaskSche != null) {
			mTaskSche.shutdownNow();
			mTaskSche = null;
		}
		mIsSyncConnecting = false;
	}

	/**
	 * Unlike disconnect, this keeps mEnableAsync and the scheduler; the next connectInPool builds
	 * a fresh pool.
	 */
	public void stopConnect() {
		if (mTaskPool != null) {
			mTaskPool.shutdown();
			mTaskPool = null;
		}
	}

	/**
	 * 返回结果
	 * 
	 * @param result
	 */
	private void sendResultMessage(TaskResult result) {
		if (Utils.isNull(mHandler) || Utils.isNull(result)) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		msg.obj = result;
		if (Utils.isNull(result.exception)) {
			// 没有异常
			msg.what = MESSAGE_POST_RESULT;
		} else {
			msg.what = MESSAGE_POST_ERROR;
		}
		msg.sendToTarget();
	}

	/* 任务异步任务 */
	private class AsyncCallableFuture extends FutureTask<TaskResult> {
		public AsyncCallableFuture(AsyncCallable callable) {
			super(callable);
		}

		@Override
		protected void done() {
			// 处理前台运行
			if(mEnableAsync){
			Message msg = mHandler.obtainMessage();
			try {
				// An interrupt leaves what at 0 and obj null, so handleMessage returns without
				// calling the listener.
				try {
					TaskResult result = get();
					if (Utils.isNull(mHandler) || Utils.isNull(result)) {
						msg.what = MESSAGE_POST_ERROR;
					} else {
						msg.obj = result;
						if (Utils.isNull(result.exception)) {
							msg.what = MESSAGE_POST_RESULT;
						} else {
							msg.what = MESSAGE_POST_ERROR;
						}
					}
				} catch (InterruptedException e) {
				}
			} catch (ExecutionException e) {
				// These paths set no obj, so TaskHandler also drops them without telling the
				// listener.
				msg.what = MESSAGE_POST_ERROR;
			} catch (Exception e) {
				msg.what = MESSAGE_POST_ERROR;
			}
			msg.sendToTarget();
			}
		}
	}

	// Task 异步 call
	private class AsyncCallable implements Callable<TaskResult> {
		/**
		 * One TaskResult per task carries the task, its data and any exception from the worker to
		 * the handler.
		 */
		private TaskResult mResult = new TaskResult();

		public AsyncCallable(BaseTask task) {
			mResult.task = task;
		}

		public TaskResult call() {
			if (mListener != null) {
				if(mEnableAsync){
				try {
					// Pool threads are reused, so this lowered priority also applies to later
					// tasks that run on the same thread.
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					// 程序处理 并调用onprocess 恢复数据
					mResult.data = mListener.onConnection(mResult.task.action,
							mResult.task.params);
				} catch (Exception t) {
					t.printStackTrace();
					// Any failure is replaced by a generic BaseException, so the listener never
					// receives the original exception.
					MyLog.info(getClass(), t.toString());
					// try catch 避免导致后台急炸掉
					mResult.exception = new BaseException("网络请求异常，请稍后再试");
				}
			}
		  }
			return mResult;
		}
	}

	// 任务处理处理
	private class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages without a listener, a result or a task are ignored.
			TaskResult result = (TaskResult) msg.obj;
			// 出现异常或者参数为空的处理方式
			if (Utils.isNull(mListener) || Utils.isNull(result)
					|| Utils.isNull(result.task)) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// 程序正确时候的输出
				try {
					// If onProcessData throws, the failure becomes a VDataSourceException and is
					// reported through onException, so parse errors reach the same callback as
					// network errors.
					mListener.onProcessData(result.task.action, result.data);
				} catch (Exception e) {
					e.printStackTrace();
					// 针对解析Data出错
					result.exception = new VDataSourceException();
					MyLog.error(getClass(),
							"Exception post result:"
									+ new VDataSourceException().getMessage());
					mListener.onException(result.task.action, result.exception);
				}
				break;
			case MESSAGE_POST_ERROR:
				// 出现异常参数情况下的返回
				if(Utils.isNull(result.exception)){
					return;
				}
				MyLog.error(getClass(), "post error:" + result.exception);
				mListener.onException(result.task.action, result.exception);
				break;
			}
		}
	}

	// 标准的任务返回结果数据格式
	private class TaskResult {
		// 任务
		BaseTask task;
		// 内容数据
		Object data;
		// 异常数据
		BaseException exception;

	}

	/***
	 * 线程处理任务
	 * 
	 * 
	 */
	public class TaskTread extends AsyncTask<Void, Void, TaskResult> {
		private TaskResult mResult = null;

		public TaskTread(BaseTask task) {
			mResult = new TaskResult();
			mResult.task = task;
		}

		// 进行数据处理
		@Override
		protected TaskResult doInBackground(Void... params) {
			// Only BaseException is caught here; any other exception escapes doInBackground,
			// whereas AsyncCallable catches every Exception.
			if (mListener != null && mEnableAsync) {
				try {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					mResult.data = mListener.onConnection(mResult.task.action,
							mResult.task.params);
				} catch (BaseException e) {
					mResult.exception = e;
				}
			}
			return mResult;
		}

		// 执行onProcessData 将数据往前台Activity 剥离
		@Override
		protected void onPostExecute(TaskResult result) {
			// When result is null, msg keeps what 0 and obj null, and TaskHandler drops it.
			Message msg = mHandler.obtainMessage();
			try {
				if (!Utils.isNull(mHandler) && !Utils.isNull(result)) {
					msg.obj = result;
					if (Utils.isNull(result.exception)) {
						// 没有异常
						msg.what = MESSAGE_POST_RESULT;
					} else {
						msg.what = MESSAGE_POST_ERROR;
					}
				}
			} catch (Exception e) {
				msg.what = MESSAGE_POST_ERROR;
			}
			msg.sendToTarget();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
