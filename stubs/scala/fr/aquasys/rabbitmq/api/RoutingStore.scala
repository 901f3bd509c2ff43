// Stand-in for the exchange names of the maker's RabbitMQ library, which no registry serves.
package fr.aquasys.rabbitmq.api

object RoutingStore {
  val RPC_EXCHANGE = "rpc_exchange"
}
