package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/** A job the SDK server hands the SDK: its kind (survey, screenCapture, recording, alwaysOnRecording, streaming) and what it carries. */
@Serializable
class KmmJob(
    val objectId: String? = null,
    val type: String? = null,
    val commandID: String? = null,
    val callback: KmmJobCallback? = null,
)

@Serializable
class KmmJobCallback(val models: KmmJobModels? = null)

@Serializable
class KmmJobModels(val honorableMention: KmmHonorableMention? = null)

/** The stamp a survey job awards: its image is drawn on a screenshot. */
@Serializable
class KmmHonorableMention(val options: KmmHonorableMentionOptions? = null)

@Serializable
class KmmHonorableMentionOptions(val bg_img_url: String? = null)
