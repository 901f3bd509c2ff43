/*
 * Defines one measurement record with its JSON conversions. Writing uses a macro-derived format,
 * and reading uses a hand-written combinator chain. Dates go through the imported Joda readers and
 * writers.
 */
package domain

import ai.x.play.json.Jsonx
import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._
import play.api.libs.functional.syntax._

/**
 * Only the Option fields may be missing from incoming JSON. Every other field must be present with
 * the right JSON type, or the read fails.
 */
case class StatisticsMeasureInput(stationCode: String, stationTypeCode: String, analysisNumber: Option[Int], parameterCode: Int, parameterName: Option[String], measureDate: DateTime, measure: Double, unitCode: Option[Int], unitName: Option[String], remarkCode: Option[Int], qualificationCode: Option[Int], xCoordinate: Option[Double], yCoordinate: Option[Double])

/**
 * Keeping both implicits in the companion lets Json.toJson and validate find them without an
 * import.
 */
object StatisticsMeasureInput {
  // Macro-generated format; null-valued fields are left out when writing
  implicit val statisticsMeasureInputWrite: Writes[StatisticsMeasureInput] = Jsonx.formatCaseClass[StatisticsMeasureInput]

  /**
   * The paths feed apply by position, so their order must match the constructor. Swapping
   * remarkCode and qualificationCode would still compile but silently swap their values;
   * readNullable gives None for an absent or null key.
   */
  implicit val read: Reads[StatisticsMeasureInput] = (
    (JsPath \ "stationCode").read[String] and
    (JsPath \ "stationTypeCode").read[String] and
    (JsPath \ "analysisNumber").readNullable[Int] and
    (JsPath \ "parameterCode").read[Int] and
    (JsPath \ "parameterName").readNullable[String] and
    (JsPath \ "measureDate").read[DateTime] and
    (JsPath \ "measure").read[Double] and
    (JsPath \ "unitCode").readNullable[Int] and
    (JsPath \ "unitName").readNullable[String] and
    (JsPath \ "remarkCode").readNullable[Int] and
    (JsPath \ "qualificationCode").readNullable[Int] and
    (JsPath \ "xCoordinate").readNullable[Double] and
    (JsPath \ "yCoordinate").readNullable[Double]
    )(StatisticsMeasureInput.apply _)
}
