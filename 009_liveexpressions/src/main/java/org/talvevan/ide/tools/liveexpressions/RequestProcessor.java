/*
 * Runs each submitted task on a ten-thread pool under an increasing id. When a task finishes, a
 * placeholder text is stored for its id, the id is queued and one semaphore permit is released.
 * consumeResults starts a thread that takes a permit, then an id, and prints the stored text.
 */
package org.talvevan.ide.tools.liveexpressions;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestProcessor {
	// 存储请求结果的Map
	private final ConcurrentHashMap<Integer, String> resultMap = new ConcurrentHashMap<>();
	// 存储请求的队列
	private final BlockingQueue<Integer> requestQueue = new LinkedBlockingQueue<>();
	// 存储请求完成后结果准备好的Queue
	private final BlockingQueue<Integer> resultReadyQueue = new LinkedBlockingQueue<>();
	// 请求ID计数器
	private final AtomicInteger requestCounter = new AtomicInteger(0);
	// 线程池执行器
	private final ExecutorService executor = Executors.newFixedThreadPool(10);
	/**
	 * Each release follows an offer to resultReadyQueue, so a consumer that acquires a permit
	 * finds an id already queued.
	 */
	private final Semaphore resultSemaphore = new Semaphore(0); // 信号量初始为0，表示没有结果可用

	// 提交请求
	public void submitRequest(Runnable task) {
		// Ids start at 1 and are unique across threads because incrementAndGet is atomic.
		int requestId = requestCounter.incrementAndGet();
		// 提交任务到线程池
		executor.submit(() -> {
			try {
				task.run(); // 执行任务
				// 任务完成后存储结果
				String result = "Result for " + requestId;
				resultMap.put(requestId, result);
				// 将完成的请求ID放入准备好的队列
				resultReadyQueue.offer(requestId);
				// 释放信号量，表示有新的结果可用
				resultSemaphore.release();
			} catch (Exception e) {
				// A task that throws skips storing, queueing and releasing, so its id never
				// reaches a consumer.
				e.printStackTrace();
			}
		});
		// 将请求放入请求队列
		requestQueue.offer(requestId);
	}

	// 消费结果
	public void consumeResults() {
		// Each call starts another consumer that loops until its thread is interrupted.
		new Thread(() -> {
			while (true) {
				try {
					// 等待信号量
					resultSemaphore.acquire(); // 阻塞直到有结果可用
					// 从结果准备好的队列中获取请求ID
					Integer requestId = resultReadyQueue.take(); // 阻塞直到有结果可用
					String result = resultMap.get(requestId);
					// 处理结果（这里只是简单打印）
					System.out.println("Consumed result for request: " + requestId + " - " + result);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}).start();
	}
}
