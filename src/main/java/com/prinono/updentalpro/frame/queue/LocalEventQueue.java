/*
 * Runs an in-process queue on the LMAX Disruptor, where this object is both the publisher and the
 * single handler, and subclasses supply execute to process each message. publish copies a
 * message's properties into a reused ring slot, and onEvent consumes it on the executor, retrying
 * with pauses and calling the success or fail hooks. Every configuration setter rebuilds the
 * Disruptor through setRingBuffer, and the old instance first drains its backlog. When Spring
 * destroys the bean, destroy stops processing and hands the ring's slots to dataDestination.
 * initData replays dataSource through publish.
 */
package com.prinono.updentalpro.frame.queue;

import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.util.CollectionUtils;

public abstract class LocalEventQueue<T> implements EventHandler<T>, DisposableBean {

    private final static Logger log = LoggerFactory.getLogger(LocalEventQueue.class);

    /**
     * 线程池对象
     */
    private ExecutorService executorService;
    /**
     * 队列默认大小
     */
    private int bufferSize;
    /**
     * 事件工厂
     */
    private MessageEventFactory<T> eventFactory;
    /**
     * 事件队列信息
     */
    private Disruptor<T> disruptor;
    /**
     * 环形队列
     */
    private RingBuffer<T> ringBuffer;
    /**
     * 生产者模式(单生产者,多生产者),默认单生产者模式
     */
    private ProducerType producerType;
    /**
     * 消费等待模式,默认阻塞模式
     */
    private WaitStrategy waitStrategy;
    /**
     * 任务执行结果为失败或异常时是否进行重试
     */
    private boolean isRepeat;
    /**
     * 默认队列大小 2的18次方
     */
    private static final int defaultBufferSize = 1 << 18;
    /**
     * 是否使用自定义线程池
     */
    private boolean isCustomExecutorService;
    /**
     * 是否需要初始化执行数据
     */
    private boolean isInitData;
    /**
     * 设置最大重试次数
     */
    private static final int MAX_RETRIES = 10;

    /**
     * 任务执行成功回调方法
     *
     * @param t
     */
    protected void success(T t) {

    }

    /**
     * 任务执行失败回调方法
     *
     * @param t
     */
    protected void fail(T t) {

    }

    /**
     * 初始化数据
     */
    protected Collection<T> dataSource() {
        // With this empty default, initData publishes nothing unless a subclass overrides it.
        return Collections.emptyList();
    }

    /**
     * 数据持久化方法
     *
     * @param datas
     */
    protected void dataDestination(Collection<T> datas) {

    }

    /**
     * 默认队列大小
     */
    public LocalEventQueue() {
        this.producerType = ProducerType.SINGLE;
        this.waitStrategy = new BlockingWaitStrategy();
        this.isRepeat = true;
        this.executorService = Executors.newSingleThreadExecutor();
        this.bufferSize = defaultBufferSize;
        // The factory must exist before setRingBuffer, because the Disruptor preallocates every
        // slot through it. It is built from this.getClass(), so it depends on the concrete
        // subclass.
        setMessageEventFactory();
        setRingBuffer();
    }

    /**
     * 设置队列默认大小
     *
     * @param bufferSize
     */
    protected final void setBufferSize(int bufferSize) {
        // A power of two has one bit set, so n & (n - 1) is zero: 8 & 7 = 0 passes, while 12 & 11
        // = 8 fails. Zero and negative values are rejected before the bit test.
        if (bufferSize <= 0 || (bufferSize & (bufferSize - 1)) != 0) {
            throw new BusinessRuntimeException("Not an integer power of 2!");
        }
        this.bufferSize = bufferSize;
        setRingBuffer();
    }

    /**
     * 设置自定义线程池
     *
     * @param executorService
     */
    protected final void setExecutorService(ExecutorService executorService) {
        // Only the pool the class created itself is shut down; a pool passed in here is left to
        // its owner, including on destroy.
        if (!isCustomExecutorService) {
            this.executorService.shutdown();
        }
        this.executorService = executorService;
        this.isCustomExecutorService = true;
        setRingBuffer();
    }

    /**
     * 创建消息工厂
     */
    private final void setMessageEventFactory() {
        this.eventFactory = new MessageEventFactory<T>(GenericUtil.getGenericForClass(this.getClass(), 0));
    }

    /**
     * 创建环形队列, 已有的队列处理完剩余消息后停止
     */
    private final void setRingBuffer() {
        // Disruptor.shutdown waits until already published events are handled, so a rebuild loses
        // none of them.
        if (disruptor != null) {
            disruptor.shutdown();
        }
        this.disruptor = new Disruptor<>(eventFactory, bufferSize, executorService, producerType, waitStrategy);
        // Registering this object as the only handler makes onEvent run on the executor's thread.
        disruptor.handleEventsWith(this);
        disruptor.start();
        this.ringBuffer = disruptor.getRingBuffer();
    }

    /**
     * 设置是单生产者还是多生产者模式（默认单生产者）
     *
     * @param producerType
     */
    protected final void setProducerType(ProducerType producerType) {
        this.producerType = producerType;
        setRingBuffer();
    }

    /**
     * 设置生产者等待模式（默认阻塞模式）
     *
     * @param waitStrategy
     */
    protected final void setWaitStrategy(WaitStrategy waitStrategy) {
        this.waitStrategy = waitStrategy;
        setRingBuffer();
    }

    /**
     * 发布消息
     *
     * @param message
     */
    public final void publish(T message) {
        // Claims the next sequence and blocks while the ring is full.
        long next = ringBuffer.next();
        try {
            T t = ringBuffer.get(next);
            // Slots are preallocated and reused, so the message's properties are copied in rather
            // than the message itself being stored.
            BeanUtils.copyProperties(message, t);
        } finally {
            // Publishing in finally releases a claimed sequence even if the copy throws; otherwise
            // the consumer would wait on it.
            ringBuffer.publish(next);
        }
    }

    @Override
    public final void onEvent(T t, long sequence, boolean endOfBatch) throws Exception {
        // If execute keeps returning false and isRepeat is true, there are 10 attempts and 10
        // pauses of 3 s each, about 30 s, and the event is then dropped without fail being called.
        // If isRepeat is false, a false result ends the loop at once.
        int retries = 0;
        while (retries < MAX_RETRIES) {
            boolean eventResult = false;
            try {
                // Exceptions are retried whatever isRepeat is set to, and fail runs after each
                // one, up to 10 times.
                eventResult = this.execute(t);
                if (!eventResult) {
                    if (isRepeat) {
                        retries++;
                        Thread.sleep(3000);
                        log.info("\u6267\u884c\u5931\u8d25,\u53ef\u80fd\u662fminio\u672a\u4e0a\u4f20\u5b8c\u6210,\u91cd\u8bd5\u7b2c{}\u6b21", retries);
                        continue;
                    }
                    // 执行失败且isRepeat为false时，不进行重试
                } else {
                    // success runs only for a true result, and the loop then ends.
                    success(t);
                }
            } catch (Exception e) {
                // 捕获异常并计数重试次数
                retries++;
                Thread.sleep(3000);
                log.info("\u6267\u884c\u5931\u8d25\uff0c\u53ef\u80fd\u662foss\u4e0a\u4f20\u51fa\u73b0\u5f02\u5e38\uff0c\u91cd\u8bd5\u7b2c{}\u6b21", retries);
                fail(t);
                continue;
            }
            break;  // 成功执行或不重试时跳出循环
        }
    }

    /**
     * 执行消息
     *
     * @param t
     * @return
     */
    protected abstract boolean execute(T t);

    @Override
    public final void destroy() {
        disruptor.shutdown();
        if (!isCustomExecutorService) {
            executorService.shutdown();
        }
        // The Disruptor is already shut down here, so these slots are no longer being consumed.
        Collection<T> allRemainingMessage = getAllRemainingMessage();
        dataDestination(allRemainingMessage);
    }


    /**
     * 设置任务执行结果为失败或异常时是否进行重试（默认重试）
     *
     * @param isRepeat
     */
    protected void setRepeat(boolean isRepeat) {
        // This affects only false results; thrown exceptions are always retried.
        this.isRepeat = isRepeat;
    }

    /**
     * 初始化执行数据
     */
    protected final void initData() {
        Collection<T> datas = this.dataSource();
        // A null or empty source returns early, and isInitData stays unchanged.
        if (CollectionUtils.isEmpty(datas)) {
            return;
        }
        datas.forEach(this::publish);
        this.isInitData = true;
    }

    /**
     * 获取队列中剩余信息
     *
     * @return
     */
    private Collection<T> getAllRemainingMessage() {
        // The claimed sequence equals the number of earlier claims, so after 3 publishes it is 3
        // and slots 0, 1 and 2 are collected. If nothing was ever published, it is 0 and an empty
        // list is returned.
        long next = ringBuffer.next();
        if (0L == next) {
            return Collections.emptyList();
        }
        Collection<T> datas = new ArrayList<>((int) next);
        for (int i = 0; i < next; i++) {
            T t = ringBuffer.get(i);
            datas.add(t);
        }
        return datas;
    }

    /**
     * 判断队列是否为空
     *
     * @return
     */
    protected boolean isEmpty() {
        // The cursor starts at -1, so this is true only while nothing has been published to the
        // current Disruptor instance.
        long cursor = disruptor.getCursor();
        return cursor == -1L;
    }

}
