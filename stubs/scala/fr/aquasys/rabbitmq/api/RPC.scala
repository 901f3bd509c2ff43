// Stand-in for the RPC trait of the maker's RabbitMQ library, which no registry serves: it serves
// the handlers that initRPC returns on a RabbitMQ broker through amqp-client.
package fr.aquasys.rabbitmq.api

import java.nio.charset.StandardCharsets.UTF_8

import com.rabbitmq.client._
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsValue, Json}

trait RPC {

  /**
   * The RPC name (its queue), the exchange, and the handlers with their routing keys.
   */
  def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])])

  private val (rpcName, rpcExchange, rpcHandlers) = initRPC()
  private val rpcLog = new LogUtil
  private val rpcChannel = {
    val factory = new ConnectionFactory
    factory.setHost(sys.env.getOrElse("RABBITMQ_HOST", "localhost"))
    factory.newConnection().createChannel()
  }

  rpcChannel.exchangeDeclare(rpcExchange, BuiltinExchangeType.DIRECT)
  rpcChannel.queueDeclare(rpcName, false, false, false, null)
  rpcHandlers.foreach(handler => rpcChannel.queueBind(rpcName, rpcExchange, handler._2))
  rpcChannel.basicConsume(rpcName, false, new DefaultConsumer(rpcChannel) {
    override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit = {
      try {
        rpcHandlers.find(_._2 == envelope.getRoutingKey).foreach { handler =>
          val reply = handler._1(Json.parse(new String(body, UTF_8)))
          val replyProperties = new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build()
          rpcChannel.basicPublish("", properties.getReplyTo, replyProperties, reply.getBytes(UTF_8))
        }
      } catch {
        case e: Exception => rpcLog.error(s"RPC ${envelope.getRoutingKey} failed: $e")
      }
      rpcChannel.basicAck(envelope.getDeliveryTag, false)
    }
  })
}
