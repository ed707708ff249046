/*
 * The payment backend's device calls: look up the store branch a terminal is assigned to, and
 * register the terminal there, which gives it its API key. The terminal has no key yet, so these
 * calls need none.
 */
package com.fenlebex.repository.servicies.devices

import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.devices.DeviceRegistration
import java.io.IOException
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Each call throws DeviceRefusedException when the backend refuses the terminal, and another
 * IOException when it cannot be reached.
 */
class DevicesServiceImpl {

    suspend fun getDevice(serialNumber: String): DeviceRegistration =
        call(ApiClient.create(DevicesApi::class.java).device(serialNumber))

    suspend fun registerDevice(serialNumber: String): DeviceRegistration =
        call(ApiClient.create(DevicesApi::class.java).register(serialNumber))

    private fun call(response: Response<Message<DeviceRegistration>>): DeviceRegistration {
        if (!response.isSuccessful) throw DeviceRefusedException(ApiClient.errorOf(response))
        return response.body()?.data ?: throw IOException("The backend's reply has no device")
    }

    companion object {
        val INSTANCE = DevicesServiceImpl()
    }
}

/** error is the backend's refusal, for example 409 TerminalAlreadyRegisteredException. */
class DeviceRefusedException(val error: ErrorResponse) : IOException(error.message)

private interface DevicesApi {
    @GET("devices/{serialNumber}")
    suspend fun device(@Path("serialNumber") serialNumber: String): Response<Message<DeviceRegistration>>

    @POST("devices/{serialNumber}/registration")
    suspend fun register(@Path("serialNumber") serialNumber: String): Response<Message<DeviceRegistration>>
}
