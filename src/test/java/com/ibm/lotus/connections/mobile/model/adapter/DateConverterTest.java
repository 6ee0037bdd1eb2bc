/*
 * Checks that the shared DateConverter.INSTANCE parses ISO-8601 instants correctly while four
 * threads call it at once. Each task parses its own run of instants and counts results that are
 * null or off, and every count must be zero.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import static org.junit.Assert.assertEquals;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;

public class DateConverterTest {
    @Test
    public void datesParsedOnSeveralThreadsAtOnceAllComeOutRight() throws Exception {
        // The DataService's four pool threads parse feeds side by side.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Callable<Integer>> threads = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                // Tasks start 100,000,000 s apart and each run spans 2000 × 7919 = 15,838,000 s,
                // so the four ranges never overlap; task 1 starts at 1527821484.
                long first = 1427821484L + t * 100_000_000L;
                threads.add(() -> {
                    int wrong = 0;
                    for (long seconds = first; seconds < first + 2000 * 7919L; seconds += 7919L) {
                        Date parsed = DateConverter.INSTANCE.parseIso(Instant.ofEpochSecond(seconds).toString());
                        if (parsed == null || parsed.getTime() != seconds * 1000) {
                            wrong++;
                        }
                    }
                    return wrong;
                });
            }
            for (Future<Integer> wrong : pool.invokeAll(threads)) {
                // get also surfaces, wrapped, any exception a task threw, which fails the test as
                // well.
                assertEquals("wrong dates", 0, (int) wrong.get());
            }
        } finally {
            pool.shutdownNow();
        }
    }
}
