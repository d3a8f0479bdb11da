package ru.brirovio.amapp.data

/** A non-2xx answer from the API; statusCode is the HTTP status. */
class ApiException(val statusCode: Int, message: String) : Exception(message)
