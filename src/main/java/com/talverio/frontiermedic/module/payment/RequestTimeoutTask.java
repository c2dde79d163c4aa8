package com.talverio.frontiermedic.module.payment;

/**
 * 请求超时后执行的任务
 */
abstract class RequestTimeoutTask implements Runnable {
}
