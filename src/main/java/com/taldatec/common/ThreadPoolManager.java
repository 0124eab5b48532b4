/*
 * Holds one process-wide cached thread pool, which creates threads as needed for SDK background
 * work.
 */
package com.taldatec.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK后台任务使用的线程池
 */
public class ThreadPoolManager {

	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
}
