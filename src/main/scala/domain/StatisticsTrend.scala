/*
 * A coefficient, value and statistics-type record, with a macro-derived JSON writer and a
 * hand-built reader that uses the same three field names as keys.
 */
package domain

import ai.x.play.json.Jsonx
import play.api.libs.json.{JsPath, Writes}
import play.api.libs.functional.syntax._

case class StatisticsTrend(coefficient: Double, value: Double, statisticsType: String)

object StatisticsTrend {
  implicit val statisticsTrendWrite: Writes[StatisticsTrend] = Jsonx.formatCaseClass[StatisticsTrend]
  /**
   * Its type is inferred as Reads[StatisticsTrend]; a missing or wrongly typed field gives a
   * JsError instead of a partial object.
   */
  implicit val read = (
    (JsPath \ "coefficient").read[Double] and
      (JsPath \ "value").read[Double] and
      (JsPath \ "statisticsType").read[String])(StatisticsTrend.apply _)
}
