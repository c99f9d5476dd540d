/*
 * Checks that CSVAppender starts a file with a header row when the logger name is the monitoring
 * prefix plus a known suffix, and writes none for other suffixes or for files that already hold
 * rows. Each test gets a fresh file from the TemporaryFolder rule and passes it to log(). log()
 * sets up a new appender, attaches it to the named logger, logs the rows, then detaches and closes
 * the appender before reading the file back.
 */
package com.galtador.maestro.common.log4j.appender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVAppenderTest {

  /**
   * Logger names are this prefix plus a suffix; the tests show that the suffix picks the fourth
   * header column.
   */
  private static final String MONITORING = "com.galtador.hypervisor.monitoring.";

  @Rule
  public TemporaryFolder folder_ = new TemporaryFolder();

  /**
   * Log4j keeps one logger per name across tests, so the appender is removed in the finally block;
   * otherwise later tests would also write to this file. Two backups leave room for the .1 and .2
   * files in the rollover test, and the %m%n layout puts each row on its own line.
   */
  private List<String> log(String loggerName, File file, long maxFileSize, String... rows) throws Exception {
    CSVAppender appender = new CSVAppender();
    appender.setFile(file.getPath());
    appender.setMaximumFileSize(maxFileSize);
    appender.setMaxBackupIndex(2);
    appender.setLayout(new PatternLayout("%m%n"));
    appender.activateOptions();
    Logger logger = Logger.getLogger(loggerName);
    logger.addAppender(appender);
    try {
      for (String row : rows) {
        logger.info(row);
      }
    } finally {
      logger.removeAppender(appender);
      // Closing before the read flushes the rows to disk.
      appender.close();
    }
    return Files.readAllLines(file.toPath());
  }

  @Test
  public void eachMonitoringFileStartsWithItsHeader() throws Exception {
    // Each pair holds a logger suffix and its expected header column; for example "counter" must
    // give a header that begins "Timestamp;Context name;Component name;Counter name;".
    String[][] columns = {{"clock", "Clock name"}, {"counter", "Counter name"}, {"duration", "Segment name"},
        {"jvm", "Instance"}};
    for (String[] column : columns) {
      List<String> lines = log(MONITORING + column[0], folder_.newFile(), 10000, "row");
      // Only the start of the header is checked, so the columns after the fourth are not asserted.
      assertTrue(lines.get(0), lines.get(0).startsWith("Timestamp;Context name;Component name;" + column[1] + ";"));
      assertEquals("row", lines.get(1));
    }
  }

  @Test
  public void otherLoggerGetsNoHeader() throws Exception {
    // "other" is not one of the four suffixes, so the file holds only the logged row.
    assertEquals(Arrays.asList("row"), log(MONITORING + "other", folder_.newFile(), 10000, "row"));
  }

  @Test
  public void newFileAfterRolloverStartsWithHeaderAgain() throws Exception {
    // each row fills a file, which rolls over at once: .2 holds the first row, .1 the second
    File file = folder_.newFile();
    // A limit of 10 bytes forces a rollover after each row.
    log(MONITORING + "counter", file, 10, "first", "second");
    List<String> first = Files.readAllLines(new File(file.getPath() + ".2").toPath());
    List<String> second = Files.readAllLines(new File(file.getPath() + ".1").toPath());
    assertTrue(first.get(0), first.get(0).startsWith("Timestamp;Context name;Component name;Counter name;"));
    assertEquals("first", first.get(1));
    // The second file must repeat the exact header of the first.
    assertEquals(Arrays.asList(first.get(0), "second"), second);
  }

  @Test
  public void appendingToFileWithRowsWritesNoSecondHeader() throws Exception {
    File file = folder_.newFile();
    // The file already has a row, so the test asserts that the appender keeps it and writes no
    // header before the new row.
    Files.write(file.toPath(), Arrays.asList("old row"));
    assertEquals(Arrays.asList("old row", "new row"), log(MONITORING + "jvm", file, 10000, "new row"));
  }
}
