/*
 * Takes a JSON message whose "measures" field holds Base64-encoded JSON measures and decodes them
 * into measure inputs. It writes them as a header-plus-rows text file in the folder named by
 * HYPE_FOLDER, runs that folder's run.sh, and returns the result built from the script's output
 * file as a JSON string. Unparsable messages return error 204. A missing folder or a file that
 * could not be written returns error 500.
 */
package controllers

import java.io.File
import java.util.Base64
import javax.inject.Inject

import domain.StatisticsMeasureInput
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._
import utils.convert.ConvertUtils._
import utils.files.UtilFiles
import utils.files.constants.HypeConstants._

import scala.collection.mutable
import scala.sys.process._

class StatisticsController  @Inject()(implicit logUtil: LogUtil) extends Producer {

  def calculateHypeTrend(message : JsValue): String = {
    (message.validate(readEncodeData)).fold(
      error => {
        logUtil.error(s"Can't parse data in Json Array of statistics measure class object :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 204).toString
      },
      stringValidate => {
        // The folder is joined directly to "run.sh" and "script/", so its value must end with a
        // path separator.
        val hypeFolder = System.getenv("HYPE_FOLDER")
        if (hypeFolder != null && hypeFolder.nonEmpty) {
          // If the decoded JSON fails validation, an empty Seq comes back, so the file holds only
          // headers and the script still runs.
          val statisticsEntry =  createStatisticsMeasureInput(stringValidate)
          val fileBodyFormatted = createMeasureLineFile(statisticsEntry)
          val createFile = UtilFiles.createFile(HYPE_NAME_FILE, fileBodyFormatted, hypeFolder)

          if(createFile) {
            runScript(hypeFolder)
            val resultFile = getResultFile(hypeFolder,HYPE_NAME_FILE_TREND_RESULT)
            val result = getResult(resultFile)
            Json.toJson(result).toString()
          }
          else{
            logUtil.error(s"Could'nt create file for hype script")
            Json.obj("error" -> 500).toString
          }
        }
        else {
          logUtil.error(s"We don't have default folder for hype")
          Json.obj("error" -> 500).toString
        }
      }
    )
  }

  val readEncodeData : Reads[String] = (JsPath \ "measures").read[String]

  def createStatisticsMeasureInput(encodeString : String) : Seq[StatisticsMeasureInput] ={
    // The MIME decoder accepts line breaks inside the encoded text, and the bytes become a String
    // in the platform's default charset.
    val decodeString = new String(Base64.getMimeDecoder.decode(encodeString))
    val jsonString = Json.parse(decodeString)

    (jsonString.validate[Seq[StatisticsMeasureInput]]).fold(
      error => {
        logUtil.error(s"Can't decode  :\n${JsError.toJson(error).toString()}")
        Seq.empty
      },
      values => values
    )
  }

  def createMeasureLineFile(statisticsEntry: Seq[StatisticsMeasureInput]) : String = {
    val result = new StringBuilder
    result.append(writeDefaultHeaders)

    val createLineValues = statisticsEntry.map { statisticsMeasureInput =>
      // Each row gets its own map from initMap, whose keys fix the column set and order.
      val initLine = initMap
      insertInMap(initLine,BSS_CODE,Option(statisticsMeasureInput.stationCode))
      insertInMap(initLine,TYPE_STATION_CODE,Option(statisticsMeasureInput.stationTypeCode))
      insertInMap(initLine,SAMPLE_DATE,Some(formatDate.print(statisticsMeasureInput.measureDate)))
      insertInMap(initLine,ANALYSIS_NUMBER,intOptionToStringOption(statisticsMeasureInput.analysisNumber))
      insertInMap(initLine,PARAMETER_CODE,Option(statisticsMeasureInput.parameterCode.toString))
      insertInMap(initLine,ANALYSIS_RESULT,Option(statisticsMeasureInput.measure.toString))
      insertInMap(initLine,UNIT_CODE,intOptionToStringOption(statisticsMeasureInput.unitCode))
      insertInMap(initLine,REMARK_CODE,intOptionToStringOption(statisticsMeasureInput.remarkCode))
      insertInMap(initLine,NAME_PARAMETER,statisticsMeasureInput.parameterName)
      insertInMap(initLine,NAME_UNIT,statisticsMeasureInput.unitName)
      insertInMap(initLine,X_COORDINATE_WGS84,doubleOptionToStringOption(statisticsMeasureInput.xCoordinate))
      insertInMap(initLine,Y_COORDINATE_WGS84,doubleOptionToStringOption(statisticsMeasureInput.yCoordinate))
      initLine
    }
    // Indices mark the final row: with three rows only index 2 equals size - 1, so only that row
    // is written with the flag true.
    val seqWithIndex = createLineValues.zipWithIndex
    seqWithIndex.foreach {
      case (e, i) => result.append(writeLine(e, i == (seqWithIndex.size -1)))
    }
    result.toString()
  }

  /**
   * Keys absent from the map are ignored, so a value can never add a column that initMap did not
   * define.
   */
  def insertInMap(map: mutable.LinkedHashMap[String,Option[String]],key : String ,value : Option[String]) : Unit ={
    if(map.contains(key)){
      map.put(key,value)
    }
  }

  def getResultFile(outputFolder: String, outputNameFile :String): File = {
    new File(outputFolder+"script/"+outputNameFile)
  }

  def runScript(folder: String): Unit =
    // The call to !! blocks until the script ends and throws if it exits non-zero, so the result
    // file is read only after a successful run.
    Process(folder + "run.sh " + folder).!!
}
