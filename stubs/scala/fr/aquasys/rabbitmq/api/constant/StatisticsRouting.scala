// Stand-in for the statistics queue and routing keys of the maker's RabbitMQ library, which no
// registry serves.
package fr.aquasys.rabbitmq.api.constant

object StatisticsRouting {
  val STATISTICS_RPC = "statistics_rpc"
  val STATISTICS_HYPE_TREND = "statistics.hype.trend"
}
