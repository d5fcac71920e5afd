/*
 * Collects the results of live-expression reads into a static map keyed by request id, and a queue
 * of ids tells consumers which results are ready. Ids come from getRequestId. saveData turns
 * either a TelnetData reply or a GDB MIVarUpdateInfo into a ResultData, stores it, then queues its
 * id. The map, queue and counter are static and shared by every instance. Each instance has its
 * own tdata slot, which getResponse waits on under that instance's lock and clears once read.
 */
package org.talvevan.ide.tools.liveexpressions.livewatch;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.cdt.dsf.mi.service.command.output.MIVarChange;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.ResultData;
import org.talvevan.ide.tools.liveservice.telnet.EndianConverter;
import org.talvevan.ide.tools.liveservice.telnet.GdbValueConverter;
import org.talvevan.ide.tools.liveservice.telnet.TelnetData;

/**
 * The Class LiveDate.
 */
public class LiveDate {

    /** The result map. */
    private static final ConcurrentHashMap<Integer, ResultData> resultMap =
            new ConcurrentHashMap<>();

    /** The result ready queue. */
    private static final BlockingQueue<Integer> resultReadyQueue =
            new LinkedBlockingQueue<>();

    /** The request counter. */
    private static final AtomicInteger requestCounter = new AtomicInteger(0);

    /** The tdata. */
    private volatile TelnetData tdata = null;

    /** The lock. */
    private final Lock lock = new ReentrantLock();

    /** The condition. */
    private final Condition condition = lock.newCondition();

    /**
     * Ids start at 1 and rise by one per call across all threads, and they wrap to negative values
     * after Integer.MAX_VALUE.
     */
    public static int  getRequestId() {
        return requestCounter.incrementAndGet();
    }

    /**
     * Gets the response.
     *
     * @param timeout the timeout
     * @return the response
     * @throws InterruptedException the interrupted exception
     */
    public TelnetData getResponse(long timeout) throws InterruptedException {
        lock.lock();
        try {
            long startTime = System.currentTimeMillis();
            // The loop re-checks after every wake, so early or spurious wakeups only recompute the
            // time left. A null slot and a slot whose status is still null both count as not
            // ready. For example, with a timeout of 500 and 200 ms already gone, it awaits 300 ms
            // more; at 0 or less it throws a RuntimeException.
            while (tdata == null || tdata.getStatus() == null) {
                long remainingTime = timeout - (System.currentTimeMillis() - startTime);
                if (remainingTime <= 0) {
                    throw new RuntimeException("Timeout while waiting for response");
                }
                condition.await(remainingTime, TimeUnit.MILLISECONDS);
            }
            TelnetData result = tdata;
            // Clearing the slot under the lock means each reply is handed out once, and the next
            // call waits for a fresh one.
            tdata = null;
            return result;
        } finally {
            lock.unlock();
        }
    }


    /**
     * Null responses are dropped, with nothing stored or queued, and so are reads that give no
     * value (a failed read, an update that names none of expr's variables). Start time, hex data
     * and batch number are filled only for TelnetData.
     */
    public static void saveData(int requestId, Object response,  Expression expr, int cpuPlatform) {
        if(response != null) {
            ResultData rdata = new ResultData();
            rdata.setRequestId(requestId);
            long endTime = System.currentTimeMillis();
            rdata.setEndTime(endTime);
            rdata.setExpr(expr);
            if(response instanceof TelnetData telnetData && telnetData.getValue() != null) {
                rdata.setStartTime(telnetData.getStartTime());
                rdata.setHexdata(telnetData.getHexdata());
                rdata.setBatchNumber(telnetData.getBatchNumber());
                rdata.setValue(String.valueOf(EndianConverter.hexToCVariable(
                        telnetData.getHexdata(), expr.getType(),"NATURAL.Format" , cpuPlatform)));
            }
            if(response instanceof MIVarUpdateInfo data) {
                if(data != null) {
                    if(data.getMIVarChanges().length > 0) {
                        // Every change whose name resolves inside expr overwrites hexdata and
                        // value, so when several changes match, the last one wins. Conversion uses
                        // the matched expression's format and type.
                        for (MIVarChange change : data.getMIVarChanges()) {
                            Expression changedExpr = expr.findExpression(change.getVarName());

                            if (changedExpr != null && change.getValue() != null) {
                                GdbValueConverter.ConvertedValue result = GdbValueConverter.convert(
                                        change.getValue(),
                                        changedExpr.getFormat(),
                                        changedExpr.getType(),
                                        cpuPlatform
                                );
                                if (result != null) {
                                    rdata.setHexdata(result.hexDisplay);
                                    rdata.setValue(result.cppDisplay);
                                }
                            }
                        }
                    }else {
                        // When GDB reports no changes, the value already held by expr is converted
                        // instead.
                        GdbValueConverter.ConvertedValue result = GdbValueConverter.convert(
                                expr.getValue(),
                                expr.getFormat(),
                                expr.getType(),
                                cpuPlatform
                        );
                        if (result != null) {
                            rdata.setHexdata(result.hexDisplay);
                            rdata.setValue(result.cppDisplay);
                        }
                    }
                }
            }

            // The entry is put in the map before its id is offered, so a consumer that takes the
            // id finds the result. A repeated request id replaces the earlier result and is queued
            // again.
            if (rdata.getValue() != null) {
                resultMap.put(requestId, rdata);
                resultReadyQueue.offer(requestId);
            }
        }

    }

    /**
     * Gets the result map.
     *
     * @return the result map
     */
    public static Map<Integer, ResultData> getResultMap() {
        return resultMap;
    }

    /**
     * Gets the result ready queue.
     *
     * @return the result ready queue
     */
    public static BlockingQueue<Integer> getResultReadyQueue() {
        return resultReadyQueue;
    }

}
