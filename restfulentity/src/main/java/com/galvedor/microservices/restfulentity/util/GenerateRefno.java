package com.galvedor.microservices.restfulentity.util;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds reference numbers as prefix + yyMMddHHmmss + a sequence zero-padded to three digits, e.g.
 * "svc" + "240101120000" + "007".
 */
public class GenerateRefno {
    private static final Logger LOG = LogManager.getLogger(GenerateRefno.class);

    private static final String TIMESTAMP_PATTERN = "yyMMddHHmmss";

    private AtomicLong sequence = new AtomicLong(0);
    /**
     * Up to 1000 values (000–999) per instance. maxlength, 3, comes from the digit count of this
     * value.
     */
    private long max = 999;
    private int maxlength = Long.toString(max).length();

    public GenerateRefno() {}

    public synchronized String getRefNo(String refName) {
        long val;

        // When the counter passes max, the code resets it and sleeps one second so the next
        // timestamp differs. The timestamp is taken after this step, so it carries the new second.
        synchronized (sequence) {
            val = sequence.getAndIncrement();
            if (val > max) {
                sequence.set(0);
                try {
                    LOG.debug("Sleep for 1 sec to move to next second");
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LOG.debug("Error sleeping for 1 sec");
                    Thread.currentThread().interrupt();
                }
                val = sequence.getAndIncrement();
            }
        }

        final String dateToSecondStr = DateUtil.dateToStr(new Date(), TIMESTAMP_PATTERN);
        // Pads to maxlength, so values from 0 to 999 always take exactly three characters.
        final String properSequence = StringUtils.leftPad("" + val, maxlength, '0');
        return refName + dateToSecondStr + properSequence;
    }
}
