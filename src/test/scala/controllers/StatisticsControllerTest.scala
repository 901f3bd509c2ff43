/*
 * Runs StatisticsController end to end: it sends a Base64-encoded JSON measure list to
 * calculateHypeTrend and checks the trends and the break in the reply, then checks the 204 reply
 * when no measures are sent, then checks the pipe-separated line file built from measures.
 */
package controllers

import java.util.Base64

import com.google.inject.Guice
import domain.{StatisticsMeasureInput, StatisticsMeasureOutput}
import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

class StatisticsControllerTest {

  private val controller = Guice.createInjector().getInstance(classOf[StatisticsController])

  /**
   * Builds one measure per call, so test series differ only by year, value and unit code.
   */
  private def measure(year: Int, value: Double, unitCode: Option[Int] = None) =
    StatisticsMeasureInput("BSS001", "3", None, 1340, Some("Nitrates"), new DateTime(year, 1, 1, 0, 0), value,
      unitCode, None, None, None, None, None)

  @Test
  def hypeTrendAnswersTrendsAndBreakOfTheMeasures(): Unit = {
    // A steady rise of 2 units a year from 0 in 1970: the mean changes between its two halves.
    val measures = Json.toJson((0 until 12).map(year => measure(1970 + year, 2.0 * year))).toString
    // The controller reads the list only as a Base64 string under "measures", not as inline JSON.
    val message = Json.obj("measures" -> Base64.getEncoder.encodeToString(measures.getBytes("UTF-8")))
    val output = Json.parse(controller.calculateHypeTrend(message)).as[StatisticsMeasureOutput]

    assertEquals(Seq("MANN_KENDALL", "LINEAR_REGRESSION"), output.trends.map(_.statisticsType).toSeq)
    output.trends.foreach { trend =>
      assertEquals(2.0, trend.coefficient, 0.01)
      assertEquals(0.0, trend.value, 0.01)
    }
    // The match fails the test unless exactly one break comes back.
    val break = output.breaks.toSeq match { case Seq(onlyBreak) => onlyBreak }
    assertEquals("AVERAGE_RUPTURE", break.statisticsType)
    assertEquals(new DateTime(1976, 1, 1, 0, 0), break.breakDate)
    assertEquals(Some(5.0), break.preValue)
    assertEquals(Some(17.0), break.postValue)
  }

  @Test
  def hypeTrendAnswers204WithoutMeasures(): Unit =
    assertEquals(Json.obj("error" -> 204), Json.parse(controller.calculateHypeTrend(Json.obj("other" -> "x"))))

  @Test
  def measureLineFileWritesEachValueUnderItsHeader(): Unit = {
    // The -1 limit keeps trailing empty strings, so three lines means one header plus two measures
    // and no trailing newline.
    val lines = controller.createMeasureLineFile(Seq(measure(2015, 12.5, Some(162)), measure(2016, 3.0))).split("\n", -1)
    assertEquals(3, lines.length)
    val headers = lines(0).split("\\|", -1).toSeq
    // Cells are found by header name, so the test does not fix the column order.
    def cell(line: Int, header: String) = lines(line).split("\\|", -1)(headers.indexOf(header))

    assertEquals("BSS001", cell(1, "BSS_CODE"))
    assertEquals("01/01/2015 00:00:00", cell(1, "SAMPLE_DATE"))
    assertEquals("1340", cell(1, "PARAMETER_CODE"))
    assertEquals("12.5", cell(1, "ANALYSIS_RESULT"))
    assertEquals("162", cell(1, "UNIT_CODE"))
    assertEquals("Nitrates", cell(1, "NAME_PARAMETER"))
    // A measure without a unit code still gets its cell, left empty.
    assertEquals("", cell(2, "UNIT_CODE"))
    assertEquals("3.0", cell(2, "ANALYSIS_RESULT"))
  }
}
