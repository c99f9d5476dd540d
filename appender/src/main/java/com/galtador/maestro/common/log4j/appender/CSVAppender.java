/*
 * Log4j rolling file appender that writes a semicolon-separated CSV header line into each empty
 * output file, just before that file's first event. The header is picked by the event's logger
 * name from four fixed monitoring loggers (clock, counter, duration, JVM). Events from any other
 * logger add no header. The parent class then writes every event as usual.
 */
package com.galtador.maestro.common.log4j.appender;

import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.spi.LoggingEvent;

public class CSVAppender extends RollingFileAppender {

  /**
   * The platform line ending closes each header, so the first event starts on its own line.
   */
  private final static String LINE_SEPARATOR = System.getProperty("line.separator");
  /**
   * This is the delimiter used by every header; being public, other code can reuse it.
   */
  public final static String CSV_DELIMITER = ";";

  private static final String COUNTER_HEADER = "Timestamp" + CSV_DELIMITER + "Context name" + CSV_DELIMITER +
          "Component name" + CSV_DELIMITER + "Counter name" + CSV_DELIMITER + "Minimum value" + CSV_DELIMITER +
          "Maximum value" + CSV_DELIMITER + "Average value" + LINE_SEPARATOR;

  private static final String DURATION_HEADER = "Timestamp" + CSV_DELIMITER + "Context name" + CSV_DELIMITER +
          "Component name" + CSV_DELIMITER + "Segment name" + CSV_DELIMITER + "First start (timestamp)" + CSV_DELIMITER +
          "Last stop (timestamp)" + CSV_DELIMITER + "Minimum value (ms)" + CSV_DELIMITER + "Maximum value (ms)" +
          CSV_DELIMITER + "Average value (ms)" + CSV_DELIMITER + "Measure points" + CSV_DELIMITER +
          "Pending points" + LINE_SEPARATOR;

  private static final String CLOCK_HEADER = "Timestamp" + CSV_DELIMITER + "Context name" + CSV_DELIMITER +
          "Component name" + CSV_DELIMITER + "Clock name" + CSV_DELIMITER + "Elapsed time (ms)" + CSV_DELIMITER +
          "Frequency (Hz)" + CSV_DELIMITER + "Measure points" + LINE_SEPARATOR;

  private static final String JVM_HEADER = "Timestamp" + CSV_DELIMITER + "Context name" + CSV_DELIMITER +
          "Component name" + CSV_DELIMITER + "Instance" + CSV_DELIMITER +
          "CPU Usage" + CSV_DELIMITER + "Max CPU Usage" + CSV_DELIMITER +
          "Minimum Memory Heap Used (MB)" + CSV_DELIMITER + "Memory Heap Used (MB)" + CSV_DELIMITER + "Maximum Memory Heap Used (MB)" + CSV_DELIMITER +
          "Minimum Memory Non Heap Used (MB)" + CSV_DELIMITER + "Memory Non Heap Used (MB)" + CSV_DELIMITER + "Maximum Memory Non Heap Used (MB)" + CSV_DELIMITER +
          "Thread Count" + CSV_DELIMITER + "Maximum Thread Count" + LINE_SEPARATOR;


  @Override
  protected void subAppend(LoggingEvent event) {
    // Write the header matching the logger when the file is still empty
    if ((fileName != null) && (qw != null) && (((CountingQuietWriter) qw).getCount() == 0)) {
      String loggerName = event.getLoggerName();
      // The match is exact and case-sensitive, so a child logger such as the clock name plus ".x"
      // gets no header.
      if (loggerName.equals("com.galtador.hypervisor.monitoring.clock")) {
        qw.write(CLOCK_HEADER);

      } else if (loggerName.equals("com.galtador.hypervisor.monitoring.counter")) {
        qw.write(COUNTER_HEADER);

      } else if (loggerName.equals("com.galtador.hypervisor.monitoring.duration")) {
        qw.write(DURATION_HEADER);

      } else if (loggerName.equals("com.galtador.hypervisor.monitoring.jvm")) {
        qw.write(JVM_HEADER);

      }
    }

    // This runs for every event, with or without a header, and the header's characters count
    // toward the roll-over size.
    super.subAppend(event);
  }
}
