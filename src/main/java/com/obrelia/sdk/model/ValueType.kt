/*
 * Lists the kinds of field value: names, contact, money, card, bank, identity, address and date
 * fields.
 */
package com.obrelia.sdk.model

enum class ValueType {
    Generic,
    Name,
    Email,
    Amount,
    BankAccountNumber,
    RoutingNumber,
    Phone,
    SSN,
    DriverLicense,
    City,
    CreditCard,
    CVV,
    AddressLine1,
    AddressLine2,
    State,
    ZipCode,
    DateOfBirth,
    CreditCardExpiry,
    Country,
    TOS,
    Pin
}
