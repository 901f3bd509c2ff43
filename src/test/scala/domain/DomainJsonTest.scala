/*
 * Checks the JSON formats of the domain classes: a break written with absent fields and read back,
 * and which fields a measure input needs.
 */
package domain

import org.joda.time.DateTime
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsObject, Json}

class DomainJsonTest {

  @Test
  def breakIsWrittenWithoutAbsentFieldsAndReadsBackEqual(): Unit = {
    val break = StatisticsBreak("AVERAGE_RUPTURE", Some(10.0), None, new DateTime(2015, 3, 1, 0, 0), None)
    val json = Json.toJson(break)
    // Fields that are None are left out rather than written as null.
    assertEquals(Set("statisticsType", "preValue", "breakDate"), json.as[JsObject].keys)
    assertEquals(break, json.as[StatisticsBreak])
  }

  @Test
  def measureInputReadFailsWithoutMeasure(): Unit = {
    val measure = Json.obj("stationCode" -> "BSS001", "stationTypeCode" -> "3", "parameterCode" -> 1340, "measureDate" -> "2015-03-01")
    assertTrue(measure.validate[StatisticsMeasureInput].isError)
    // Adding "measure" alone makes the same object valid, so the other optional fields may be
    // absent.
    assertTrue((measure + ("measure" -> Json.toJson(1.5))).validate[StatisticsMeasureInput].isSuccess)
  }
}
