/*
 * Registers the statistics module with the RabbitMQ RPC layer, so that STATISTICS_HYPE_TREND
 * messages on RPC_EXCHANGE reach the injected StatisticsController's calculateHypeTrend.
 */
package controllers

import javax.inject.{Inject, Singleton}

import domain.StatisticsMeasureInput
import fr.aquasys.rabbitmq.api.RPC
import fr.aquasys.rabbitmq.api.RoutingStore.RPC_EXCHANGE
import fr.aquasys.rabbitmq.api.constant.StatisticsRouting.{STATISTICS_HYPE_TREND, STATISTICS_RPC}
import play.api.libs.json.JsValue

/**
 * The third tuple element is the runtime class of the StatisticsMeasureInput.read value, not the
 * class of StatisticsMeasureInput itself.
 */
@Singleton
class StatisticsModuleController @Inject()(implicit statisticsController: StatisticsController) extends RPC {
  /**
   * Returns the RPC name, exchange and handlers; calculateHypeTrend answers STATISTICS_HYPE_TREND
   * with a JSON string.
   */
  override def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])]) = (
    STATISTICS_RPC,
    RPC_EXCHANGE,
    Seq(
      (statisticsController.calculateHypeTrend, STATISTICS_HYPE_TREND, Some(StatisticsMeasureInput.read.getClass))
    )
  )
}
