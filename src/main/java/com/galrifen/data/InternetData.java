package com.galrifen.data;

/**
 * Holder for the Internet tab, next to HomeData and ParentalData. It holds nothing: the
 * internet settings live in DeviceInformation's InternetInfoData and the reserve lists in its
 * static fields.
 */
public class InternetData {
}
