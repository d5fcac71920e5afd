/*
 * Collects the results of register reads in a static, thread-safe map keyed by request id. A
 * caller takes a fresh id from getRequestId, passes it with the reply to saveData, and later looks
 * up the result through getResultMap; this class only adds entries.
 */
package org.talvevan.ide.tools.liveperipheral.view;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.debug.core.model.MemoryByte;
import org.talvevan.ide.tools.liveperipheral.Common;
import org.talvevan.ide.tools.liveperipheral.model.HexOrDecimal;
import org.talvevan.ide.tools.liveperipheral.model.Register;
import org.talvevan.ide.tools.liveservice.telnet.EndianConverter;
import org.talvevan.ide.tools.liveservice.telnet.TelnetData;

public class LiveDate {
    private static final ConcurrentHashMap<Integer, ResultData> resultMap = new ConcurrentHashMap<>();
    private static final AtomicInteger requestCounter = new AtomicInteger(0);
    
    /**
     * Ids start at 1 and stay unique as long as the counter does not wrap.
     */
    public static int getRequestId() {
        return requestCounter.incrementAndGet();
    }
    
    /**
     * A null response stores nothing. A hex string is decoded with EndianConverter as a long for
     * the given cpuPlatform, while raw memory bytes and a telnet reply's bytes go through
     * HexOrDecimal. Any other response type is still stored, with only the id, end time and
     * register set. Saving the same id again replaces the earlier result.
     */
    public static void saveData(final int requestId, final Object response, final Register expr, final int cpuPlatform) {
        if (response != null) {
            ResultData rdata = new ResultData();
            rdata.setRequestId(requestId);
            long endTime = System.currentTimeMillis();
            rdata.setEndTime(endTime);
            rdata.setExpr(expr);
            if (response instanceof String retVal) {
                if(retVal != null) {
                    rdata.setValue(String.valueOf(EndianConverter.hexToCVariable(retVal, "long", "NATURAL.Format",cpuPlatform)));
                    rdata.setHexdata(retVal);
                }
            }
            if (response instanceof MemoryByte[] data) {
            	String rawValue = Common.rawToValueString(data);
            	if(rawValue != null) {
            		HexOrDecimal val = HexOrDecimal.fromString(rawValue);
            		rdata.setValue(val.decString());
            		rdata.setHexdata(val.hexString());
            	}
                
            }
            if(response instanceof TelnetData telnetData) {
            	if(telnetData != null) {
            		String val = telnetData.getValue();
            		if(val != null) {
            			rdata.setValue(HexOrDecimal.fromString(Common.rawToValueString(val)).decString());
            			rdata.setHexdata(val);
            		}
            	}
            }
            resultMap.put(requestId, rdata);
        }
    }
    
    public static Map<Integer, ResultData> getResultMap(){
        return resultMap;  
    }
}
