/*
 * Declares an empty class that has no fields, properties or methods.
 */
package com.lanmeza.ai.chatgpt.webservices.settings

class CountryListModel
