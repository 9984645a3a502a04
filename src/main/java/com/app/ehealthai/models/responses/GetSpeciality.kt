package com.app.ehealthai.models.responses

/**
 * The speciality list under the name one screen uses; it is the same answer as
 * GetSpecialityResponse.
 */
typealias GetSpeciality = GetSpecialityResponse
