/*
 * Models a statistics value and coefficient before and after a break date, with Play JSON
 * conversion. Reading requires statisticsType and breakDate and treats the four numbers as
 * optional. Writing builds all six keys and then drops the empty ones, so None fields disappear
 * instead of appearing as null.
 */
package domain

import org.joda.time.DateTime
import play.api.libs.json._
import play.api.libs.json.JodaReads._
import play.api.libs.json.JodaWrites._

/**
 * The None defaults for the coefficients apply only when building in code, because the Reads
 * passes every field explicitly.
 */
case class StatisticsBreak(
                         statisticsType: String,
                         preValue: Option[Double],
                         preCoefficient: Option[Double] = None,
                         breakDate: DateTime,
                         postValue: Option[Double],
                         postCoefficient: Option[Double] = None
                       )

/**
  * Companion object of StatisticsBreak
  */
object StatisticsBreak {
  import play.api.libs.functional.syntax._
  import play.api.libs.json.Reads._

  /**
   * Values reach apply by position, so this order must match the constructor. readNullable gives
   * None for a missing key and for an explicit null alike.
   */
  implicit val read: Reads[StatisticsBreak] = (
    (JsPath \ "statisticsType").read[String] and
      (JsPath \ "preValue").readNullable[Double] and
      (JsPath \ "preCoefficient").readNullable[Double] and
      (JsPath \ "breakDate").read[DateTime] and
      (JsPath \ "postValue").readNullable[Double] and
      (JsPath \ "postCoefficient").readNullable[Double]
    )(StatisticsBreak.apply _)

  // Fields that serialize to JsNull are left out of the written object
  implicit val statisticsBreakWrite = new Writes[StatisticsBreak]{
    def writes(obj: StatisticsBreak): JsObject = {
      // Json.toJson on a None Option yields JsNull, which the filter removes. For example, a
      // missing postValue omits that key.
      JsObject(Seq("statisticsType" -> Json.toJson(obj.statisticsType),
        "preValue" -> Json.toJson(obj.preValue),
        "preCoefficient" -> Json.toJson(obj.preCoefficient),
        "breakDate" -> Json.toJson(obj.breakDate),
        "postValue" -> Json.toJson(obj.postValue),
        "postCoefficient" -> Json.toJson(obj.postCoefficient)).filterNot(_._2 == JsNull))
    }
  }
}
