/*
 * Pairs arrays of statistics breaks and trends, with a Jsonx-derived JSON writer and a
 * hand-assembled reader.
 */
package domain

import ai.x.play.json.Jsonx
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, Writes}

case class StatisticsMeasureOutput(
	breaks: Array[StatisticsBreak],
	trends: Array[StatisticsTrend])

object StatisticsMeasureOutput {
	implicit val statisticsMeasureOutputWrite: Writes[StatisticsMeasureOutput] = Jsonx.formatCaseClass[StatisticsMeasureOutput]
	/**
	 * The reader needs both "breaks" and "trends" keys; if either is missing, reading fails with a
	 * JsError.
	 */
	implicit val read: Reads[StatisticsMeasureOutput] = (
		(JsPath \ "breaks").read[Array[StatisticsBreak]] and
		(JsPath \ "trends").read[Array[StatisticsTrend]]
	)(StatisticsMeasureOutput.apply _)
}
