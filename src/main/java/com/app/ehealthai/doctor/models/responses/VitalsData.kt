package com.app.ehealthai.doctor.models.responses

/**
 * One saved set of vitals, with the same names as the values the vitals screen hands on. Each value
 * is text and may be missing when it was not measured.
 */
data class VitalsData(
    val appointmentId: String?,
    val patientId: String?,
    val sender_id: String?,
    val breathingval: String?,
    val breathing2val: String?,
    val oxygenval: String?,
    val oxygen2val: String?,
    val pulseval: String?,
    val pulse2val: String?,
    val height_cm: String?,
    val height_inch: String?,
    val heightunit: String?,
    val height_ad: String?,
    val heightfval: String?,
    val weight_kg: String?,
    val weight_lb: String?,
    val weightunit: String?,
    val temparature_f: String?,
    val temparature_c: String?,
    val temparature_ad: String?,
    val tempunit: String?,
    val sugar_type: String?,
    val sugarval: String?,
    val bp1val: String?,
    val bp2val: String?
)
