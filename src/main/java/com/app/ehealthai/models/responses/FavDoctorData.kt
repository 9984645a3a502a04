package com.app.ehealthai.models.responses

/**
 * One entry of GetFavDoctor; no screen reads its fields.
 */
class FavDoctorData
