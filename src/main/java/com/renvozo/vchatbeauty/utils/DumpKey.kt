/*
 * Annotates camera dump files in place so that each known beauty or effect parameter key carries a
 * Chinese description beside it. The object's init block fills dumpMap once, mapping each key to
 * its description, and nothing changes the map afterwards. processCameraDumps is the public entry
 * point. It builds the app's external files path with buildDumpPath, walks two directory levels
 * under CameraDumpinfo, and passes each matching entry to rewriteDumpFile. That method reads the
 * whole entry as text, rewrites selfie resource paths and quoted keys line by line, then
 * overwrites the same file with the result.
 */
package com.renvozo.vchatbeauty.utils

import android.content.Context

import com.renvozo.library.util.io.StorageUtils

import java.io.BufferedReader
import java.io.CharArrayWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter

/**
 * As a Kotlin object, its init block runs once on first access, so dumpMap is fully populated
 * before processCameraDumps first reads it.
 */
object DumpKey {

    /**
     * Key-to-description table that rewriteDumpFile reads. A key assigned twice in init keeps only
     * the later put. AutoLevelDegree, BlusherParams, FaceliftParams and ColorToningParams are each
     * assigned twice, but both puts carry the same text, so the table is unaffected.
     */
    private val dumpMap = HashMap<String, String>(HashCollectionUtils.mapCapacity(3))

    init {
        // Keys are matched case-sensitively and only as whole double-quoted names. So blurSwitch
        // further down and BlurDegree here are separate entries that rewrite different JSON names.
        dumpMap["BlurDegree"] = "磨皮"
        dumpMap["BodyBlurDegree"] = "身体磨皮"
        dumpMap["BodyDullnessRemoveDegree"] = "身体肤色统一"
        dumpMap["TextureBlendDegree"] = "皮肤纹理"
        dumpMap["FaceColorDegree"] = "美白"
        dumpMap["SharpenDegree"] = "锐化"
        dumpMap["ContrastDegree"] = "对比度"
        dumpMap["WhiteTeethDegree"] = "美牙"
        dumpMap["BrightEyeDegree"] = "亮眼"
        dumpMap["RemovePouchDegree"] = "祛黑眼圈"
        dumpMap["AutoContrastDegree"] = "自动对比度"
        dumpMap["ShadowLightDegree"] = "立体、阴影高光、补光"
        dumpMap["LaughLineAlpha"] = "旧祛法令纹"
        dumpMap["TearTroughDegree"] = "祛泪沟"
        dumpMap["ShadowSmoothDegree"] = "暗沉平整"
        dumpMap["LaughLineNewDegree"] = "新祛法令纹"
        dumpMap["ShadowColorDegree"] = "阴影调色"
        dumpMap["AcneCleanDegree"] = "实时祛斑祛痘"
        dumpMap["AmbianceDegree"] = "氛围"
        dumpMap["SaturationDegree"] = "饱和"
        dumpMap["DodgeBurnDegree"] = "匀肤"
        dumpMap["PoresRefineDegree"] = "缩毛孔"
        dumpMap["AppleCheekFillersDegree"] = "面部填充 苹果肌"
        dumpMap["ForeheadFillersDegree"] = "面部填充 额头"
        dumpMap["ChinFillersDegree"] = "面部填充 下巴"
        dumpMap["EyeSocketFillersDegree"] = "面部填充 眼窝"
        dumpMap["DullnessRemoveDegree"] = "肤色矫正 暗沉"
        dumpMap["BlueFaceLightenDegree"] = "肤色矫正 泛青"
        dumpMap["RednessLightenDegree"] = "肤色矫正 泛红"
        dumpMap["HairCleanDegree"] = "头发去油"
        dumpMap["SkinCleanDegree"] = "皮肤去油"
        dumpMap["NeckLineDegree"] = "祛颈纹"
        dumpMap["FleckFlawOption"] = "祛斑祛痘"
        dumpMap["LipstickRemoverDegree"] = "唇彩卸妆"
        dumpMap["EyeshadowRemoverDegree"] = "眼影卸妆"
        dumpMap["FacialRemoverDegree"] = "脸颊卸妆"
        dumpMap["LipstickDeepenDegree"] = "唇彩加深"
        dumpMap["EyebrowDeepenDegree"] = "眉毛加深"
        dumpMap["EyeshadowDeepenDegree"] = "眼影加深"
        dumpMap["FacialDeepenDegree"] = "脸颊加深"
        // 眼白眼瞳
        dumpMap["FlawBrightenDegree"] = "去黑"
        dumpMap["FlawDarkenDegree"] = "去白"
        dumpMap["BrightPupilDegree"] = "瞳孔提亮"
        dumpMap["ClearEyeDegree"] = "眼白锐化"
        dumpMap["ClearPupilDegree"] = "瞳孔锐化"
        dumpMap["JawlineShadowDegree"] = "下颌线阴影"
        dumpMap["DodgeBurnAfterProcessDegree"] = "匀肤后处理"
        dumpMap["SharpenOffset"] = "帧锐化"
        dumpMap["AwbDegree"] = "自动白平衡"
        dumpMap["ExposureCorrectionDegree"] = "安卓曝光校正"
        dumpMap["ContourSmoothDegree"] = "凹凸脸"
        dumpMap["BabyFace"] = "幼态脸"
        // BodyBlurOption and BodyBlurDegree are distinct keys sharing one description. Each is
        // rewritten on its own wherever its quoted name appears.
        dumpMap["BodyBlurOption"] = "身体磨皮"
        dumpMap["LipPrintsRemoveDegree"] = "去唇纹"
        dumpMap["AutoLevelDegree"] = "自动色阶"
        // 0060功能
        dumpMap["FaceColor0060AllDegree"] = "0060肤色基础值"
        dumpMap["FaceColor0060Degree"] = "0060肤色程度"
        dumpMap["BlusherParams"] = "腮红参数"
        // Short generic keys such as Alpha and Color match only the exact quoted name. For
        // example, the replace target "Alpha" (with quotes) leaves "FilterAlpha" untouched,
        // because the quote before FilterAlpha is not directly followed by Alpha.
        dumpMap["Alpha"] = "透明度"
        dumpMap["Color"] = "颜色"
        dumpMap["AutoLevelDegree"] = "自动色阶"
        // AI调色
        dumpMap["ColorToningParams"] = "AI调色参数"
        dumpMap["Temperature"] = "色温"
        dumpMap["Hue"] = "色调"
        dumpMap["FaceliftParams"] = "脸型参数"
        // 眼睛
        dumpMap["EyeTrans"] = "眼睛力度"
        dumpMap["EyeDistance"] = "眼距"
        dumpMap["EyeCorner"] = "眼角力度"
        dumpMap["Eyelid"] = "眼睑"
        dumpMap["EyeHeight"] = "眼高"
        dumpMap["EyeWidth"] = "眼宽"
        dumpMap["EyeTilt"] = "眼睛倾斜度"
        dumpMap["SmilingEyes"] = "微笑眼"
        dumpMap["InnerCanthusAdj"] = "开眼角"
        dumpMap["EyeSlender"] = "纤长眼"
        // 脸部
        dumpMap["FaceTrans"] = "瘦脸"
        dumpMap["FaceWhittle"] = "削脸"
        dumpMap["FaceSmaller"] = "小脸"
        dumpMap["FaceNarrow"] = "窄脸"
        dumpMap["FaceShort"] = "短脸"
        dumpMap["FaceForehead"] = "发际线"
        dumpMap["FaceTemple"] = "太阳穴"
        // 下巴
        dumpMap["JawTrans"] = "下巴"
        dumpMap["SquareJaw"] = "下颌"
        // 鼻子
        dumpMap["ScaleAlaNasi"] = "鼻翼"
        dumpMap["ShrinkNose"] = "缩鼻"
        dumpMap["NoseLonger"] = "长鼻"
        dumpMap["NasalTip"] = "鼻尖"
        dumpMap["NasalRoot"] = "山根"
        // 嘴巴
        dumpMap["MouthTrans"] = "嘴巴"
        dumpMap["PhiltrumWarp"] = "人中"
        dumpMap["MouthBreadth"] = "嘴巴宽度"
        dumpMap["UpperLip"] = "上唇力度"
        dumpMap["LowerLip"] = "下唇力度"
        dumpMap["LipHeight"] = "上下唇"
        dumpMap["ComicMouthShapeM"] = "M字唇"
        // 眉毛
        dumpMap["EyebrowsCompre"] = "眉毛挤压力度"
        dumpMap["EyebrowsHeight"] = "眉毛高低"
        dumpMap["EyebrowsTilt"] = "眉毛倾斜"
        dumpMap["EyebrowsDistance"] = "眉毛间距"
        dumpMap["EyebrowsSize"] = "眉毛粗细"
        dumpMap["EyebrowsRidge"] = "眉峰"
        // 唇
        dumpMap["ThinUpperLip"] = "薄上唇"
        dumpMap["ThinLowerLip"] = "薄下唇"
        dumpMap["OuterEyeCorner"] = "外眼角"
        dumpMap["InnerEyeCorner"] = "内眼角"
        dumpMap["ChinImplants"] = "垫下巴"
        dumpMap["FaceFold"] = "面部折叠"
        // The k-prefixed keys behave like every other entry: they are rewritten only where the
        // dump contains them inside double quotes.
        dumpMap["kPublicConfigAR"] = "AR开放参数配置,历史遗留兼容；非效果配置"
        dumpMap["kBeautyParamsCoeffient"] = "美颜衰减配置"
        dumpMap["kMakeupParamsCoeffient"] = "妆容衰减配置"
        dumpMap["kFaceliftParamsCoeffient"] = "脸型衰减配置"
        dumpMap["kBeautyGlobalParams"] = "美颜全局参数，覆盖参数设置接口"

        // 效果类型
        dumpMap["EffectNone"] = "无"
        dumpMap["EffectBeauty"] = "美颜效果"
        dumpMap["EffectFilter"] = "滤镜效果"
        dumpMap["EffectBackground"] = "背景素材"
        dumpMap["EffectAR"] = "普通AR效果（纯AR配置；相机萌拍的AR配置请使用 kComplexConfigAR）"
        dumpMap["EffectForeground"] = "前景素材"
        dumpMap["EffectEyeBrow"] = "眉毛"
        dumpMap["EffectEyeShadow"] = "眼影"
        dumpMap["EffectEyeLash"] = "睫毛"
        dumpMap["EffectEyeLid"] = "双眼皮"
        dumpMap["EffectEyeLiner"] = "眼线"
        dumpMap["EffectEyePupil"] = "眼瞳"
        dumpMap["EffectLipstick"] = "唇彩（各类材质）"
        dumpMap["EffectBlusher"] = "腮红"
        dumpMap["EffectFoundation"] = "粉底"
        dumpMap["EffectContour"] = "五官立体"
        dumpMap["EffectLightEffect"] = "光效"
        dumpMap["EffectHair"] = "染发"
        dumpMap["EffectAegyoSal"] = "卧蚕"
        dumpMap["EffectFacelift"] = "人脸美型"
        dumpMap["EffectBodylift"] = "全身美型"
        dumpMap["ExtEffectMakeup"] = "拓展妆容"
        dumpMap["ExtEffectMeimoji"] = "Meimoji效果"
        dumpMap["ExtEffect3DLight"] = "3D打光"
        dumpMap["ExtEffectEyeLight"] = "眼神光"
        dumpMap["ExtEffect3DHighLight"] = "3D立体"
        dumpMap["ExtEffectDimple"] = "酒窝"
        dumpMap["ExtEffectRenzhong"] = "人中"
        dumpMap["ExtEffectLut"] = "Lut基准图适配层"
        dumpMap["EffectDebug"] = "Debug配置(兼容策略,后期去除)"
        dumpMap["EffectFacelift3D"] = "3D人脸美型"
        dumpMap["EffectHeadFacelift"] = "头部美型"
        dumpMap["EffectShoulder"] = "肩膀"
        dumpMap["EffectHead"] = "小头"
        dumpMap["EffectLongLeg"] = "长腿"
        dumpMap["EffectDuDuLip"] = "嘟嘟唇"
        dumpMap["EffectMole"] = "痣效果"
        dumpMap["EffectReshapeBeauty"] = "形变美颜"
        dumpMap["EffectColorAdjust"] = "调色"
        dumpMap["EffectColorToning"] = "AI调色"
        dumpMap["EffectFacialHighlight"] = "面部高光"
        dumpMap["EffectFacialFacelift"] = "面部轮廓美型"
        dumpMap["EffectAIColorToning"] = "新AI调色"

        dumpMap["FilterAlpha"] = "滤镜透明度"
        dumpMap["DefocusAlpha"] = "实时大片虚化程度"
        dumpMap["AmbianceAlpha"] = "氛围"
        dumpMap["SaturationAlpha"] = "饱和度"

        // 暗角开关
        dumpMap["DarkCornerOption"] = "暗角开关"

        // 模糊开关
        dumpMap["BlurAlongOption"] = "模糊开关"

        // 手动对焦
        dumpMap["FocusPoints"] = "手动对焦"

        // 功能参数
        dumpMap["BeautyParams"] = "美颜参数"
        dumpMap["FilterParams"] = "滤镜参数"
        dumpMap["MakeupParams"] = "美妆参数"
        dumpMap["FaceliftParams"] = "脸型参数"
        dumpMap["HeadFaceliftParams"] = "头部美型参数"
        dumpMap["HeadParams"] = "头部参数"
        dumpMap["ShoulderParams"] = "肩膀参数"
        dumpMap["LongLegParams"] = "长腿参数"
        dumpMap["Facelift3DParams"] = "3D脸型参数"
        dumpMap["BodyliftParams"] = "全身美型参数"
        dumpMap["EyeBrowParams"] = "眉毛"
        dumpMap["EyeShadowParams"] = "眼影参数"
        dumpMap["EyeLashParams"] = "睫毛参数"
        dumpMap["EyeLidParams"] = "眼皮参数"
        dumpMap["EyeLinerParams"] = "眼线参数"
        dumpMap["EyePupilParams"] = "眼瞳参数"
        dumpMap["LipstickParams"] = "唇彩参数"
        dumpMap["BlusherParams"] = "腮红参数"
        dumpMap["FoundationParams"] = "粉底参数"
        dumpMap["ContourParams"] = "修容/五官立体 参数"
        dumpMap["LightEffectParams"] = "光效参数"
        dumpMap["HairParams"] = "头发参数"
        dumpMap["AegyoSalParams"] = "卧蚕参数"
        dumpMap["RenzhongParams"] = "人中参数"
        dumpMap["ExtMeimojiParams"] = "Meimoji参数"
        dumpMap["ExtFrAnimParams"] = "FR展示动画参数"
        dumpMap["Ext3DLightParam"] = "3D打光参数"
        dumpMap["ExtEyeLightParam"] = "眼神光参数"
        dumpMap["Ext3DHighLightParam"] = "3D立体参数"
        dumpMap["ExtDimpleParam"] = "酒窝参数"
        dumpMap["DuDuLipParams"] = "嘟嘟唇参数"
        dumpMap["MoleParam"] = "痣效果参数"
        dumpMap["ReshapeBeautyParams"] = "形变美颜效果参数"
        dumpMap["CcdTableParams"] = "Ccd Table参数"
        dumpMap["StyleMakeupTableParams"] = "风格状tab参数"
        dumpMap["ColorAdjustParams"] = "调色参数"
        dumpMap["FacialHighlightParams"] = "面部高光参数"
        dumpMap["FacialFaceliftParams"] = "面部轮廓美型参数"
        dumpMap["ColorToningParams"] = "AI调色参数"
        dumpMap["AiColorToningParams"] = "新AI调色参数"

        dumpMap["DodgeBurnModelPath"] = "匀肤模型路径"
        dumpMap["ColorToningModelPath"] = "Ai调色模型路径 白平衡功能调整色调和色温"

        // 其它一些参数
        dumpMap["DodgeBurnDeviceType"] = "匀肤设备类型"
        dumpMap["DodgeBurnEffectType"] = "匀肤效果类型"
        dumpMap["CompactBeautyMultiFace"] = "是否要多人美颜"
        dumpMap["MiniFaceLimitType"] = "人脸衰减实验"
        dumpMap["MaleMakeupOption"] = "男性妆容"
        dumpMap["DisableMakeup"] = "是否屏蔽男性妆容"
        dumpMap["EnableAttenuation"] =
            "是否开启妆容系数衰减 开启此项同时需要开启 OptionParams#enableMakeupAlphaForFaceId 否则可能会造成效果异常"
        dumpMap["EnableOnlyCustomPart"] = "是否男性妆容逻辑只生效在标记的part类型"
        dumpMap["AttEyeBrow"] = "眉毛效果衰减系数"
        dumpMap["AttMakeup"] = "整体妆容衰减系数"
        dumpMap["AttEyeShadow"] = "眼影效果衰减系数"
        dumpMap["AttEyeLash"] = "睫毛效果衰减系数"
        dumpMap["AttEyeLid"] = "双眼皮效果衰减系数"
        dumpMap["AttEyeLiner"] = "眼线效果衰减系数"
        dumpMap["AttEyePupil"] = "眼瞳效果衰减系数"
        dumpMap["AttLipstick"] = "唇彩效果衰减系数"
        dumpMap["AttBlusher"] = " 腮红效果衰减系数"
        dumpMap["AttFoundation"] = "粉底效果衰减系数"
        dumpMap["AttContour"] = "五官立体效果衰减系数"
        dumpMap["AttLightEffect"] = "光效效果衰减系数"
        dumpMap["AttHair"] = "染发效果衰减系数"
        dumpMap["AttExtEyeLight"] = "眼神光效果衰减系数"
        dumpMap["AttMole"] = "痣效果衰减系数"

        dumpMap["FeatureQuery"] = "功能特性查询"
        dumpMap["BMemoryUsage"] = "内存使用量（预估）"
        dumpMap["BIsMultiFaceEffect"] = "是否包含多人脸效果"
        dumpMap["BIsSpecialMakeup"] = "是否特殊妆容"
        dumpMap["BIsSpecialFacelift"] = "是否特殊脸型"
        dumpMap["BIsActiveHeadScaleAdaptive"] = "是否生效小头适配逻辑"
        dumpMap["BIsActiveMakeupRemove"] = "是否生效美颜卸妆功能"
        dumpMap["ReplaceSpecialFaceliftType"] = "是否允许替换或叠加特殊脸型 0 不叠加 1 叠加普通脸型和形变脸型 2 仅叠加形变脸型 3 仅叠加普通脸型"

        // 开关
        dumpMap["blurSwitch"] = "磨皮调整开关"
        dumpMap["sharpenSwitch"] = "锐化调整开关"
        dumpMap["acneCleanSwitch"] = "预览祛斑祛痘开关"
        dumpMap["fleckFlawSwitch"] = "祛斑祛痘开关"
        dumpMap["removePouchSwitch"] = "祛黑眼圈开关"
        dumpMap["laughLineSwitch"] = "去法令纹开关"
        dumpMap["tearTroughSwitch"] = "去泪沟开关"
        dumpMap["laughLineNewSwitch"] = "去法令纹（新）开关"
        dumpMap["shadowSmoothSwitch"] = "暗沉开关"
        dumpMap["dodgeBurnSwitch"] = "匀肤开关"
        dumpMap["dodgeBurnAfterProcessSwitch"] = "匀肤后处理开关"
        dumpMap["poresRefineSwitch"] = "匀肤缩毛孔后处理"
        dumpMap["flawCleanSwitch"] = "去瑕疵开关"
        dumpMap["necklineRemoveSwitch"] = "去颈纹开关"
        dumpMap["cheekFilltersSwitch"] = "面部填充总开关"
        dumpMap["shadowLightSwitch"] = "立体、阴影高光、补光开关"
        dumpMap["enhanceLightSwitch"] = "增强光(不确定)"
        dumpMap["faceColorSwitch"] = "肤色调整开关"
        dumpMap["faceColor0060Switch"] = "0060肤色程度开关"
        dumpMap["autoContrastSwitch"] = "自动对比度"
        dumpMap["autoToningSwitch"] = "自动校色开关"
        dumpMap["awbSwitch"] = "自动白平衡开关"
        dumpMap["makeupDeepenSwitch"] = "妆容加深开关"
        dumpMap["makeupRemoverSwitch"] = "卸妆开关"
        dumpMap["whiteTeethSwitch"] = "美牙开关"
        dumpMap["brightEyeSwitch"] = "亮眼开关"
        dumpMap["shinyCleanSwitch"] = "去油开关"
        dumpMap["skinToneCorrectionSwitch"] = "肤色矫正开关"
        dumpMap["skinToneEvenSwitch"] = "肤色"
        dumpMap["jawlineShadowSwitch"] = "下颌线"
        dumpMap["exposureCorrectionSwitch"] = "安卓曝光校正开关"
        dumpMap["lipPrintsRemoveSwitch"] = "去唇纹开关"
        dumpMap["contourSmoothSwitch"] = "凹凸脸平滑开关"
        dumpMap["jawlineRetouchSwitch"] = "下颌线形变开关"
        dumpMap["manualBlurSwitch"] = "手动磨皮总开关"
        dumpMap["manualAcneSwitch"] = "手动祛斑祛痘开关"
        dumpMap["noiseSwitch"] = "噪点开关"

        dumpMap["shadowColorSwitch"] = "阴影调色开关"
        dumpMap["highlightColorSwitch"] = "高光调色开关"
        dumpMap["ambianceSwitch"] = "氛围开关"
        dumpMap["saturationSwitch"] = "饱和度开关"
        dumpMap["lipstickDeepenAlpha"] = "唇彩加深开关"

        // 人脸号
        dumpMap["FaceLimitId"] = "人脸号"
    }

    /**
     * For example, with modal "CameraDumpinfo" the result is the root from StorageUtils.getExternalStoragePath()
     * followed by "/Android/data/<the app's package>/files/CameraDumpinfo".
     */
    private fun buildDumpPath(context: Context, modal: String): String {
        return StorageUtils.getExternalStoragePath() + "/Android/data/" + context.packageName + "/files/" + modal
    }

    // 把文件中每个出现的参数键改写为 "键-中文说明"，并写回原文件
    private fun rewriteDumpFile(sourceFile: File) {
        // Any exception, for example FileNotFoundException when the entry is a directory or cannot
        // be opened, is caught below and only printed. processCameraDumps then moves on to the
        // next entry.
        try {
            val fileReader = FileReader(sourceFile)
            val bufferedReader = BufferedReader(fileReader)
            var readLine: String?
            var bufferStr: String
            // The whole rewritten text is buffered in memory first, because FileWriter on the same
            // path truncates the file when it opens. Writing while still reading would destroy the
            // unread part.
            val writer = CharArrayWriter()
            while (true) {
                readLine = bufferedReader.readLine()
                if (readLine == null) {
                    break
                }
                bufferStr = readLine
                // Every key is tried against every line. Matching uses the quoted key, so the
                // unspecified HashMap iteration order does not change the resulting line.
                for (key in dumpMap.keys) {
                    // 将 selfie 资源路径改写为 Framework/assets 下的路径
                    if (bufferStr.contains("Path\": \"selfie\\/")) {
                        // This sits inside the key loop but takes effect only on the first pass.
                        // Afterwards the text reads Framework\/assets\/selfie\/, so the contains
                        // check fails on later passes and on later runs over the same file. The
                        // backslash-slash is JSON's escaped slash as it appears in the dump.
                        bufferStr = bufferStr.replace(
                            "Path\": \"selfie\\/",
                            "Path\": \"Framework\\/assets\\/selfie\\/"
                        )
                    }
                    // contains(key) is a pre-check on the bare name; the replace only hits the
                    // quoted form. Example: "BlurDegree": 0.5 becomes "BlurDegree-磨皮": 0.5. A
                    // second run finds no "BlurDegree" followed directly by a quote, since a
                    // hyphen now follows the name, so the description is never appended twice.
                    if (bufferStr.contains(key)) {
                        bufferStr = bufferStr.replace(
                            "\"$key\"",
                            "\"$key-${dumpMap[key]}\""
                        )
                    }
                }
                writer.write(bufferStr)
                // readLine strips the original line terminators, and each line gets line.separator
                // instead. The rewritten file therefore ends with a separator even if the source
                // had no trailing newline.
                writer.append(System.getProperty("line.separator"))
            }
            bufferedReader.close()
            // This is opened only after the whole file has been read, so a read failure leaves the
            // file unchanged. Opening truncates the file, and writeTo then copies the buffered
            // text.
            val writerFile = FileWriter(sourceFile)
            writer.writeTo(writerFile)
            writerFile.close()
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    /**
     * Does nothing for a null context or when the CameraDumpinfo directory is absent. listFiles
     * returns null for a missing path or a non-directory, and ?. then skips the loop.
     */
    fun processCameraDumps(context: Context?) {
        if (context == null) return
        File(buildDumpPath(context, "CameraDumpinfo")).listFiles()?.forEach { file ->
            if (file.name.startsWith("quick_")) {
                file.listFiles()?.forEach { clngDir ->
                    if (clngDir.name.startsWith("Cam_EE") || clngDir.name.startsWith("unknown_EE")) {
                        rewriteDumpFile(clngDir)
                    }
                }
            }
        }
    }
}
