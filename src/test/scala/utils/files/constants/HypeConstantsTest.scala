/*
 * Writes a one-row, tab-separated result file with its header line, parses it with getResult, and
 * checks how slope, origin, date and before and after columns become trends and breaks, and which
 * empty or "NA" cells drop or blank them.
 */
package utils.files.constants

import java.nio.file.Files

import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import utils.files.constants.HypeConstants._

class HypeConstantsTest {

  /**
   * Baseline cells for every result column; "NA" for the average after the break shows how a
   * missing value reads.
   */
  private val resultColumns = Seq(OUTPUT_MANN_KENDALL_SLOPE -> "2.5", OUTPUT_MANN_KENDALL_ORIGIN_ORDERED -> "1.5",
    OUTPUT_LINEAR_REGRESSION_SLOPE -> "-0.5", OUTPUT_LINEAR_REGRESSION_ORDERED -> "4.0",
    OUTPUT_TEST_AVERAGE_CHANGE_DATE -> "2015-03-01", OUTPUT_AVERAGE_BEFORE_BREAK -> "10.0", OUTPUT_AVERAGE_AFTER_BREAK -> "NA",
    OUTPUT_DARKEN_DATE -> "2016-05-01", OUTPUT_DARKEN_BEFORE_BREAK -> "3.0", OUTPUT_DARKEN_BEFORE_BREAK_VALUE -> "7.0",
    OUTPUT_DARKEN_AFTER_BREAK -> "-1.0", OUTPUT_DARKEN_AFTER_BREAK_VALUE -> "20.0")

  private def result(changed: (String, String)*) = {
    // The station code always comes first, and each override replaces a baseline cell by column
    // name in place.
    val columns = (OUTPUT_BSS_CODE -> "BSS001") +: resultColumns.map(column => column._1 -> changed.toMap.getOrElse(column._1, column._2))
    val file = Files.createTempFile("tendances", ".txt")
    Files.write(file, (columns.map(_._1).mkString("\t") + "\n" + columns.map(_._2).mkString("\t")).getBytes("UTF-8"))
    getResult(file.toFile).get
  }

  @Test
  def resultGivesTrendsAndBreaksInOrderWithTheirValues(): Unit = {
    val output = result()
    assertEquals(Seq(("MANN_KENDALL", 2.5, 1.5), ("LINEAR_REGRESSION", -0.5, 4.0)),
      output.trends.map(trend => (trend.statisticsType, trend.coefficient, trend.value)).toSeq)
    // The darken columns give a TREND_RUPTURE listed before the AVERAGE_RUPTURE; its before and
    // after values become pre and post values, and the plain before and after columns become
    // coefficients.
    assertEquals(Seq(
      ("TREND_RUPTURE", new DateTime(2016, 5, 1, 0, 0), Some(7.0), Some(3.0), Some(20.0), Some(-1.0)),
      ("AVERAGE_RUPTURE", new DateTime(2015, 3, 1, 0, 0), Some(10.0), None, None, None)),
      output.breaks.map(break => (break.statisticsType, break.breakDate, break.preValue, break.preCoefficient,
        break.postValue, break.postCoefficient)).toSeq)
  }

  @Test
  def resultDropsATrendWithoutSlopeAndABreakWithoutDate(): Unit = {
    // An "NA" slope drops its trend, and an "NA" or empty date drops its break.
    val output = result(OUTPUT_MANN_KENDALL_SLOPE -> "NA", OUTPUT_DARKEN_DATE -> "NA", OUTPUT_TEST_AVERAGE_CHANGE_DATE -> "")
    assertEquals(Seq("LINEAR_REGRESSION"), output.trends.map(_.statisticsType).toSeq)
    assertEquals(Seq(), output.breaks.toSeq)
  }

  @Test
  def resultReadsEmptyLastCellsAsAbsent(): Unit = {
    val darken = result(OUTPUT_DARKEN_AFTER_BREAK -> "", OUTPUT_DARKEN_AFTER_BREAK_VALUE -> "").breaks.head
    assertEquals((None, None), (darken.postCoefficient, darken.postValue))
  }
}
