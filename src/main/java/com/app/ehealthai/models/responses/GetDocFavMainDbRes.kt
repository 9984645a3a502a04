package com.app.ehealthai.models.responses

/**
 * The favourite doctors under the name one screen uses; it is the same getFavDoc answer as
 * GetDoctorsResponse, read through DoctorData.docId.
 */
typealias GetDocFavMainDbRes = GetDoctorsResponse
