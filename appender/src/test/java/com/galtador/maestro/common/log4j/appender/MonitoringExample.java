package com.galtador.maestro.common.log4j.appender;

import org.apache.log4j.Logger;

/**
 * Example: plays the monitoring program's part, logging a few rows to each monitoring logger.
 * Start it with -Dlog4j.configuration=monitoring-log4j.properties.
 */
public class MonitoringExample {

  /**
   * Logs three rows to each of the four monitoring loggers.
   *
   * @param args unused
   */
  public static void main(String[] args) {
    for (int i = 1; i <= 3; i++) {
      log("clock", "example", "scheduler", "tick", 1000 * i, 1.0, i);
      log("counter", "example", "queue", "pending jobs", 0, 4 * i, 2 * i);
      log("duration", "example", "parser", "parse", 1000, 1000 + 50 * i, 5, 10 * i, 7, i, 0);
      log("jvm", "example", "node", "node-1", 12.5, 40.0, 60, 64 + i, 80, 20, 21, 22, 30, 35);
    }
  }

  /**
   * Joins the columns with the appender's delimiter, with none before the first column. For
   * example, ("a", 1, 2.0) gives "a;1;2.0".
   */
  private static void log(String logger, Object... columns) {
    StringBuilder row = new StringBuilder();
    for (Object column : columns) {
      row.append(row.length() == 0 ? "" : CSVAppender.CSV_DELIMITER).append(column);
    }
    Logger.getLogger("com.galtador.hypervisor.monitoring." + logger).info(row);
  }
}
