package utils.convert

import scala.Some

/**
 * Useful convert functions.
 */
object ConvertUtils {

  /**
   * Parses an option int into string.
   * @param value to parse.
   * @return option string value.
   */
  def intOptionToStringOption(value: Option[Int]): Option[String] = {
    value match {
      // None stays None. A present value becomes its decimal text, e.g. Some(3) gives Some("3").
      case Some(exist) => Option(exist.toString)
      case None => None
    }
  }

  /**
   * Parses a double into string.
   * @param value to parser.
   * @return option string value.
   */
  def doubleToStringOption(value: Double): Option[String] = {
    // Double.toString never yields null, so this is always Some, including "NaN" or "Infinity".
    Option(value.toString)
  }

  /**
   * Parses an option double into string.
   * @param value to parse.
   * @return option string value.
   */
  def doubleOptionToStringOption(value: Option[Double]): Option[String] = {
    value match {
      case Some(exist) => Option(exist.toString)
      case None => None
    }
  }
}
