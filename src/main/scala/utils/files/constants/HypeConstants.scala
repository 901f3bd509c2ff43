/*
 * Writes rows for the pipe-separated input file of sample analyses, and reads the tab-separated
 * result file back into trend and break objects. For writing, getDefaultHeaders fixes the column
 * order, initMap seeds an insertion-ordered map with None for each column, and writeLine writes
 * every value followed by the separator. For reading, getResult opens the result file twice: once
 * to map each header name to its column index, and once to take the first data row by index. From
 * named cells of that row it builds up to two trends and up to two breaks. A cell holding NA
 * counts as absent.
 */
package utils.files.constants

import java.io.File

import domain.StatisticsBreak
import domain.StatisticsMeasureOutput
import domain.StatisticsTrend
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import scala.collection.mutable.ArrayBuffer
import scala.io.Source

/**
  * Constantes et methodes pour le fichier commun d'entree de HYPE
  */
object HypeConstants {

  //ENTETE POUR LE FICHIER D'ENTREE
  val BSS_CODE = "BSS_CODE"
  /**
   * Each of these names is both a header cell and a key of the map from initMap. A new column only
   * reaches the file once it is also placed in getDefaultHeaders, which sets the order.
   */
  val TYPE_STATION_CODE = "TYPE_STATION_CODE"
  val SAMPLE_DATE = "SAMPLE_DATE"
  val ANALYSIS_NUMBER = "ANALYSIS_NUMBER"
  val PRODUCER_CODE = "PRODUCER_CODE"
  val PRODUCER_CODE_ORIGIN = "PRODUCER_CODE_ORIGIN"
  val PARAMETER_CODE = "PARAMETER_CODE"
  val ANALYSIS_RESULT = "ANALYSIS_RESULT"
  val UNIT_CODE = "UNIT_CODE"
  val REMARK_CODE = "REMARK_CODE"
  val LABORITORY_CODE = "LABORITORY_CODE"
  val LABORITORY_CODE_ORIGIN = "LABORITORY_CODE_ORIGIN"
  val LABORITORY_REFERENCE = "LABORITORY_REFERENCE"
  val ANALYSIS_DATE = "ANALYSIS_DATE"
  val ANALYSIS_PLACE_CODE = "ANALYSIS_PLACE_CODE"
  val REFERENCE_RESULT = "REFERENCE_RESULT"
  val REFERENCE = "REFERENCE"
  val DIFFICULTY_CODE = "DIFFICULTY_CODE"
  val QUALIFICATION_CODE = "QUALIFICATION_CODE"
  val METHOD_CODE = "METHOD_CODE"
  val FRACTION_CODE = "FRACTION_CODE"
  val SUPPORT_CODE = "SUPPORT_CODE"
  val STATE_CODE = "STATE_CODE"
  val COMMENT = "COMMENT"
  val RESULT_COMMENT = "RESULT_COMMENT"
  val SAMPLE_REFERENCE = "SAMPLE_REFERENCE"
  val PRODUCER_SAMPLE_CODE = "PRODUCER_SAMPLE_CODE"
  val PRODUCER_SAMPLE_CODE_ORIGIN = "PRODUCER_SAMPLE_CODE_ORIGIN"
  val SPLITING_METHOD_CODE = "SPLITING_METHOD_CODE"
  val START_DEPTH_MEASURE_SITE = "START_DEPTH_MEASURE_SITE"
  val END_DEPTH_MEASURE_SITE = "END_DEPTH_MEASURE_SITE"
  val QUANTIFICATION_LIMIT = "QUANTIFICATION_LIMIT"
  val DETECTION_LIMIT = "DETECTION_LIMIT"
  val SATURATION_THRESHOLD = "SATURATION_THRESHOLD"
  val ACCREDITATION_RESULT_CODE = "ACCREDITATION_RESULT_CODE"
  val UNCERTAINTY = "UNCERTAINTY"
  val PARAMETER_CODE_SOLVENT = "PARAMETER_CODE_SOLVENT"
  val EXTRACTION_YEILD = "EXTRACTION_YEILD"
  val FILTERED_VOLUME = "FILTERED_VOLUME"
  val QUALITOMETER_TYPE = "QUALITOMETER_TYPE"
  val NAME_PARAMETER = "NAME_PARAMETER"
  val NAME_UNIT = "NAME_UNIT"
  val REMARK = "REMARK"
  val ANALYSIS_METHOD = "ANALYSIS_METHOD"
  val ANALYSIS_PLACE = "ANALYSIS_PLACE"
  val MEASURE_STATE = "MEASURE_STATE"
  val QUALIFICATION = "QUALIFICATION"
  val SUPPORT = "SUPPORT"
  val ANALYSED_FRACTION = "ANALYSED_FRACTION"
  val LABORITORY = "LABORITORY"
  val SAMPLE_NUMBER = "SAMPLE_NUMBER"
  val DATA_PRODUCER = "DATA_PRODUCER"
  val VALID_ORGANIZATION = "VALID_ORGANIZATION"
  val DIFFICULTY = "DIFFICULTY"
  val SOLVENT_PARAMETER = "SOLVENT_PARAMETER"
  val EXTRACT_METHOD = "EXTRACT_METHOD"
  val RESULT_ACCREDITATION = "RESULT_ACCREDITATION"
  val X_COORDINATE_WGS84 = "X_COORDINATE_WGS84"
  val Y_COORDINATE_WGS84 = "Y_COORDINATE_WGS84"

  //ENTETE DU FICHIER DE RESULTAT
  val OUTPUT_BSS_CODE = "CODE_BSS"
  /**
   * getValueOnMap looks up result columns by these exact strings, so spelling, spacing and case
   * must match the header line of the result file.
   */
  val OUTPUT_NAME_PARAMETER = "LIBELLE_PARAMETRE"
  val OUTPUT_MIN_DATE = "Date min"
  val OUTPUT_MAX_DATE = "Date max"
  val OUTPUT_NB_ANALYSIS = "Nbre analyses"
  val OUTPUT_CHRONIQUE_DAY_LENGHT = "Longueur de la chronique (jours)"
  val OUTPUT_SHAPIRO_P_VALUE = "p-value - test de Shapiro"
  val OUTPUT_NORMALITY_COMMENT = "Normalite de la distribution des donnees"
  val OUTPUT_MANN_KENDALL_P_VALUE = "p-value - test de Mann-Kendall"
  val OUTPUT_MANN_KENDALL_P_VALUE_MODIFICATION = "p-value - test de Mann-Kendall modifie"
  val OUTPUT_MANN_KENDALL_TAU = "Tau - test de Mann-Kendall"
  val OUTPUT_MANN_KENDALL_SLOPE = "Pente de Sen - test de Mann-Kendall (unite/an)"
  val OUTPUT_MANN_KENDALL_ORIGIN_ORDERED = "Ordonnee a l'origine - test de Mann-Kendall"
  val OUTPUT_MANN_KENDALL_TREND_COMMENT = "Tendance - test de Mann-Kendall"
  val OUTPUT_MANN_KENDALL_TREND_MODIFICATION_COMMENT = "Tendance - test de Mann-Kendall modifie"
  val OUTPUT_LINEAR_REGRESSION_P_VALUE = "p-value - regression lineaire"
  val OUTPUT_LINEAR_REGRESSION_R_SQUARE = "r carre - regression lineaire"
  val OUTPUT_LINEAR_REGRESSION_SLOPE = "Pente - regression lineaire (unite/an)"
  val OUTPUT_LINEAR_REGRESSION_ORDERED = "Ordonnee a l'origine - regression lineaire"
  val OUTPUT_LINEAR_REGRESSION_COMMENT = "Tendance - regression lineaire"
  val OUTPUT_AUTOCORRELATION_VALUE = "Valeur de l'autocorrelation au rang 1"
  val OUTPUT_AUTOCORRELATION_SIGNIFICIANCE = "Significativite de l'autocorrelation"
  val OUTPUT_TEST_AVERAGE_CHANGE_P_VALUE = "p-value - test de changement de moyenne"
  val OUTPUT_TEST_AVERAGE_CHANGE_DATE = "Date rupture - test de changement de moyenne"
  val OUTPUT_TEST_AVERAGE_COMMENT = "Test de changement de moyenne"
  val OUTPUT_AVERAGE_BEFORE_BREAK = "Moyenne - troncon pre-rupture"
  val OUTPUT_AVERAGE_AFTER_BREAK = "Moyenne - troncon post-rupture"
  val OUTPUT_DARKEN_P_VALUE = "p-value - test d'inversion de pente de Darken"
  val OUTPUT_DARKEN_DATE = "Date rupture - test d'inversion de pente de Darken"
  val OUTPUT_DARKEN_TEST_COMMENT = "Test d'inversion de pente de Darken"
  val OUTPUT_DARKEN_BEFORE_BREAK = "Pente de Sen - troncon pre-rupture (unite/an)"
  val OUTPUT_DARKEN_BEFORE_BREAK_VALUE = "Ordonnee a l'origine - troncon pre-rupture"
  val OUTPUT_DARKEN_AFTER_BREAK = "Pente de Sen - troncon post-rupture (unite/an)"
  val OUTPUT_DARKEN_AFTER_BREAK_VALUE = "Ordonnee a l'origine - troncon post-rupture"
  val OUTPUT_VARIABILITY_P_VALUE = "pvalue du test de variabilite"
  val OUTPUT_VARIABILITY_COMMENT = "Analyse de la variabilite entre saisons"

  /**
   * Appended after every value, the last one included, so a row of n columns has n separators; for
   * example Some("a") then None gives "a||".
   */
  val DEFAULT_SEPARATOR = "|"
  val HYPE_NAME_FILE = "EXPORT_ADES.txt"
  val HYPE_NAME_FILE_TREND_RESULT = "tendances_EXPORT_ADES.txt"

  /**
   * Tags set as statisticsType on the trends and breaks that getResult builds.
   */
  val MANN_KENDALL = "MANN_KENDALL"
  val LINEAR_REGRESSION = "LINEAR_REGRESSION"
  val AVERAGE_RUPTURE = "AVERAGE_RUPTURE"
  val TREND_RUPTURE = "TREND_RUPTURE"

  /**
   * Joda formatters are immutable and safe to share between threads. formatOutputDate is the only
   * one used here to parse break dates, which look like 2015-03-01.
   */
  val formatDate = DateTimeFormat.forPattern("dd/MM/YYYY HH:mm:ss")
  val formatOutputDate = DateTimeFormat.forPattern("YYYY-MM-dd")

  /**
   * The order of this Seq is the column order of the input file, both for the header line and for
   * every row written from initMap.
   */
  def getDefaultHeaders = Seq(BSS_CODE, TYPE_STATION_CODE, SAMPLE_DATE, ANALYSIS_NUMBER,
    PRODUCER_CODE, PRODUCER_CODE_ORIGIN, PARAMETER_CODE, ANALYSIS_RESULT, UNIT_CODE, REMARK_CODE,
    LABORITORY_CODE, LABORITORY_CODE_ORIGIN, LABORITORY_REFERENCE, ANALYSIS_DATE, ANALYSIS_PLACE_CODE,
    REFERENCE_RESULT, REFERENCE, DIFFICULTY_CODE, QUALIFICATION_CODE, METHOD_CODE, FRACTION_CODE,
    SUPPORT_CODE, STATE_CODE, COMMENT, RESULT_COMMENT, SAMPLE_REFERENCE, PRODUCER_SAMPLE_CODE,
    PRODUCER_SAMPLE_CODE_ORIGIN, SPLITING_METHOD_CODE, START_DEPTH_MEASURE_SITE, END_DEPTH_MEASURE_SITE,
    QUANTIFICATION_LIMIT, DETECTION_LIMIT, SATURATION_THRESHOLD, ACCREDITATION_RESULT_CODE, UNCERTAINTY,
    PARAMETER_CODE_SOLVENT, EXTRACTION_YEILD, FILTERED_VOLUME, QUALITOMETER_TYPE, NAME_PARAMETER, NAME_UNIT,
    REMARK, ANALYSIS_METHOD, ANALYSIS_PLACE, MEASURE_STATE, QUALIFICATION, SUPPORT, ANALYSED_FRACTION,
    LABORITORY, SAMPLE_NUMBER, DATA_PRODUCER, VALID_ORGANIZATION, DIFFICULTY, SOLVENT_PARAMETER,
    EXTRACT_METHOD, RESULT_ACCREDITATION, X_COORDINATE_WGS84, Y_COORDINATE_WGS84)

  /**
   * Each header name followed by the separator, the same layout setValue gives data cells.
   */
  def getHeaders = getDefaultHeaders.map(value => setValue(Some(value)))

  /**
   * Yields the full header line, with a trailing separator and the platform line separator.
   */
  def writeDefaultHeaders = {
    val result = StringBuilder.newBuilder
    getHeaders.foreach(x => result.append(x))
    result.append(getLineSeparator)
    result.toString()
  }

  /**
   * A LinkedHashMap keeps insertion order, so writeLine emits values in header order. Calling put
   * on an existing key keeps its position. A key that is not a header would be appended at the end
   * as an extra column.
   */
  def initMap() = {
    val result = scala.collection.mutable.LinkedHashMap[String, Option[String]]()
    getDefaultHeaders.foreach(header => result.put(header, None))
    result
  }

  /**
    * Retourne une ligne du fichier sous forme de chaines de caracteres
    * @param map map des valeurs
    * @param end pour la derniere ligne on n'ajoute pas de saut de ligne
    */
  def writeLine(map: scala.collection.mutable.LinkedHashMap[String, Option[String]], end: Boolean = false): String = {
    // Walks the map in insertion order, so cell positions follow getDefaultHeaders when the map
    // came from initMap; None values become empty cells.
    val result = StringBuilder.newBuilder
    map.foreach(x => result.append(setValue(x._2)))
    // When end is true the line separator is left off, so the file does not finish with an empty
    // line.
    if (!end) result.append(getLineSeparator)
    result.toString()
  }

  /**
   * Some("12.5") gives "12.5|" and None gives "|".
   */
  def setValue(value: Option[String]): String = {
    value.getOrElse("") + DEFAULT_SEPARATOR
  }

  /**
    * Recuperation du resultat du calcul sous forme de trend ou de rupture
    */
  def getResult(file: File): Option[StatisticsMeasureOutput] = {
    // The file is read once for headers and once for the body. A missing column throws rather than
    // yielding None, because getValueOnMap applies the maps directly.
    val headers = getResultHeaderFile(file)
    val body = getResultBodyFile(file)
    val mannKendallTrend = getMannKendalTrend(body, headers)
    val linearRegressionTrend = getLinearRegressionTrend(body, headers)
    val darkenBreak = getDarkenBreak(body, headers)
    val averageBreak = getAverageBreak(body, headers)

    val trends = ArrayBuffer.empty[StatisticsTrend]
    val breaks = ArrayBuffer.empty[StatisticsBreak]
    if (mannKendallTrend.isDefined) trends += mannKendallTrend.get
    if (linearRegressionTrend.isDefined) trends += linearRegressionTrend.get
    if (darkenBreak.isDefined) breaks += darkenBreak.get
    if (averageBreak.isDefined) breaks += averageBreak.get
    // Returns Some even when no trend or break was found, in which case both arrays are empty.
    // Trends go in the order Mann-Kendall then linear regression, and breaks in the order Darken
    // then average.
    Some(StatisticsMeasureOutput(breaks = breaks.to[Array], trends = trends.to[Array]))
  }

  /**
   * Splits the first line on tabs and pairs each name with its position, e.g. "CODE_BSS\tDate min"
   * gives CODE_BSS -> 0 and Date min -> 1. If a name repeats, toMap keeps its last index. An empty
   * file throws on head.
   */
  def getResultHeaderFile(file: File): Map[String, Int] = {
    //scalastyle:off
    val source = Source.fromFile(file, "UTF8")
    val lineValues = try source.getLines().toList finally source.close()
    val head = getSplitLine(lineValues.head).zipWithIndex
    head.toMap
  }

  /**
   * Only the first line after the header is read; any later rows are ignored. A file with a header
   * but no data row throws on bodyArray.head.
   */
  def getResultBodyFile(file: File): Map[Int, Option[String]] = {
    //scalastyle:off
    val source = Source.fromFile(file, "UTF8")
    val lineValues = try source.getLines().toList finally source.close()
    val bodyArray = lineValues.splitAt(1)._2.map(getSplitLine(_))
    val firstLine = bodyArray.head.zipWithIndex
    // split never yields null, so every cell is wrapped as Some, an empty cell as Some("").
    firstLine.map(x => (x._2, Option(x._1))).toMap
  }

  def getMannKendalTrend(mapOfValue: Map[Int, Option[String]], mapOfHeaders: Map[String, Int]): Option[StatisticsTrend] = for {
    orderOrigin <- getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_MANN_KENDALL_ORIGIN_ORDERED)
    coefficient <- getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_MANN_KENDALL_SLOPE)
  } yield StatisticsTrend(coefficient = coefficient.toDouble, value = orderOrigin.toDouble, statisticsType = MANN_KENDALL)

  def getLinearRegressionTrend(mapOfValue: Map[Int, Option[String]],
                               mapOfHeaders: Map[String, Int]): Option[StatisticsTrend] = for {
    orderOrigin <- getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_LINEAR_REGRESSION_ORDERED)
    coefficient <- getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_LINEAR_REGRESSION_SLOPE)
  } yield StatisticsTrend(coefficient = coefficient.toDouble, value = orderOrigin.toDouble, statisticsType = LINEAR_REGRESSION)

  /**
   * A break is built only when the change date is present. The averages before and after may still
   * be None, from NA or an empty cell.
   */
  def getAverageBreak(mapOfValue: Map[Int, Option[String]],
                      mapOfHeaders: Map[String, Int]): Option[StatisticsBreak] = {
    val preValue = getDoubleOption(getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_AVERAGE_BEFORE_BREAK))
    val postValue = getDoubleOption(getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_AVERAGE_AFTER_BREAK))
    val date = getDateTimeOption(getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_TEST_AVERAGE_CHANGE_DATE))
    date match {
      case Some(dateExist) => Some(StatisticsBreak(statisticsType = AVERAGE_RUPTURE, preValue = preValue, breakDate = dateExist, postValue = postValue))
      case None => None
    }
  }

  /**
   * Same rule as getAverageBreak: the Darken date decides whether a break exists. The four slopes
   * and intercepts are each optional.
   */
  def getDarkenBreak(mapOfValue: Map[Int, Option[String]],
                     mapOfHeaders: Map[String, Int]): Option[StatisticsBreak] = {
    val preValue = getDoubleOption(getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_DARKEN_BEFORE_BREAK_VALUE))
    val preCoefficient = getDoubleOption(getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_DARKEN_BEFORE_BREAK))
    val postValue = getDoubleOption(getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_DARKEN_AFTER_BREAK_VALUE))
    val postCoefficient = getDoubleOption(getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_DARKEN_AFTER_BREAK))
    val date = getDateTimeOption(getValueOnMap(mapOfValue, mapOfHeaders, OUTPUT_DARKEN_DATE))
    date match {
      case Some(dateExist) => Some(StatisticsBreak(statisticsType = TREND_RUPTURE, preValue = preValue, preCoefficient = preCoefficient,
        breakDate = dateExist, postValue = postValue, postCoefficient = postCoefficient))
      case None => None
    }
  }

  /**
   * Looks the column index up by name, then reads that index from the first data row.
   */
  def getValueOnMap(mapOfValue: Map[Int, Option[String]],
                    mapOfHeaders: Map[String, Int],
                    colomnName: String): Option[String] = {
    // Throws NoSuchElementException if the column name is missing from the header line, or if its
    // index is past the end of the first data row.
    val result = mapOfValue(mapOfHeaders(colomnName))
    // The get cannot fail for maps built by getResultBodyFile, which wraps every cell in Some. The
    // check on NA is exact and case-sensitive.
    if (result.get == "NA") None
    else result
  }

  /**
   * The result file is tab-separated, unlike the input file, which uses DEFAULT_SEPARATOR. Trailing
   * empty fields are kept, so a row ending in empty cells still has a value for each header.
   */
  def getSplitLine(entry: String): Array[String] = entry.split("\\t", -1)

  /**
   * Platform-dependent, so files written on different systems end lines differently.
   */
  def getLineSeparator: String = System.getProperty("line.separator")

  /**
   * "" gives None, "1.5" gives Some(1.5), and a non-numeric string throws NumberFormatException.
   */
  def getDoubleOption(value: Option[String]): Option[Double] = {
    value match {
      case Some(value) => if (value.nonEmpty) Some(value.toDouble) else None
      case None => None
    }
  }

  /**
   * "2015-03-01" parses to midnight of that day in the default time zone. A string not matching
   * formatOutputDate throws IllegalArgumentException, and an empty one gives None.
   */
  def getDateTimeOption(value: Option[String]): Option[DateTime] = {
    value match {
      case Some(value) => if (value.nonEmpty)
        Some(formatOutputDate.parseDateTime(value))
      else None
      case None => None
    }
  }

}
