/*
 * Turns JSON replies from the sound evaluation engine into result models, and strips punctuation
 * from text. parseResult4Normal reads scores field by field according to evalType.
 * parseResult4Real hands the nested result string to Gson. Both catch exceptions, so a malformed
 * reply yields a partial model or null.
 */
package com.telrilio.parent.module.question.sound

import com.google.gson.Gson
import com.telrilio.parent.module.question.sound.bean.BaseResultModel
import com.telrilio.parent.module.question.sound.bean.RealtimeResultEntity
import com.telrilio.parent.module.question.sound.util.JsonUtils
import org.json.JSONObject

fun parseResult4Normal(result: JSONObject, evalType: Int?): BaseResultModel {
    val model = BaseResultModel()
    try {
        if (result.has("result")) {
            model.originText = JsonUtils.getString(result, "refText")
            // Only evalType 1, 2 and 3 read scores; null or any other value leaves just originText
            // set. If a field such as fluency is missing, the lookup throws, and the catch returns
            // whatever was filled before it.
            when (evalType) {
                0x001 -> {
                    model.originText = model.originText.replace("’", "'")
                    JsonUtils.getJsonObject(result, "result")?.let {
                        model.score = JsonUtils.getDouble(it, "overall")
                        model.pronounce = JsonUtils.getDouble(it, "pron")
                        model.fluency = JsonUtils.getJsonObject(it, "fluency").getDouble("overall")
                        val array = JsonUtils.getJsonArray(it, "details")
                        val size = array.length()
                        var i = 0
                        while (i < size) {
                            val pJsonObject = array.getJSONObject(i)
                            // Periods and commas are dropped and curly apostrophes are
                            // straightened, so "it’s." becomes "it's".
                            val word = JsonUtils.getString(pJsonObject, "char").replace(".", "").replace(",", "").replace("’", "'")
                            val score = JsonUtils.getDouble(pJsonObject, "score")
                            model.scores.add(BaseResultModel.SingleResultModel(word, score))
                            i++
                        }
                    }
                }
                0x002 -> {
                    result.optJSONObject("result")?.let {
                        model.score = it.getDouble("overall")
                    }
                }
                0x003 -> {
                    JsonUtils.getJsonObject(result, "result")?.let {
                        model.score = JsonUtils.getDouble(it, "overall")
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return model
}

fun parseResult4Real(result: JSONObject): RealtimeResultEntity? {
    var model: RealtimeResultEntity? = null
    try {
        if (result.has("result")) {
            val resultStr = JsonUtils.getString(result, "result")
            val gson = Gson()
            // Stays null when the reply has no result key or Gson fails to parse it.
            model = gson.fromJson(resultStr, RealtimeResultEntity::class.java)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return model
}

fun filterAllPunctuation(s: String): String {
    // 需要过滤的英文字母及中英文标点符号
    val specialStr = "`qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-"
    // Every listed character, including the ASCII letters and the space, becomes a member of the
    // bracket class and is removed. Digits are not listed, so "A1, b2!" becomes "12".
    val pattern = "[$specialStr]"
    return s.replace(pattern.toRegex(), "")
}
