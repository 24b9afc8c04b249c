package com.zenvivo.tellus.bean.contact

/**
 * One phone contact, as synced to the backend.
 */
class ContactDo(val name: String, val phone: String)
