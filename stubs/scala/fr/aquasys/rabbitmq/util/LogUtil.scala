// Stand-in for the logger of the maker's RabbitMQ library, which no registry serves: it writes to
// java.util.logging.
package fr.aquasys.rabbitmq.util

import java.util.logging.Logger

class LogUtil {
  private val logger = Logger.getLogger("statistics")

  def error(message: String): Unit = logger.severe(message)
}
