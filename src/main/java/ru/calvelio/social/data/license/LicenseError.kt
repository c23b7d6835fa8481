package ru.calvelio.social.data.license

/** Причина отказа активации. */
enum class LicenseError {
    NONE,         // всё ок
    FORMAT,       // не тот формат кода
    SIGNATURE,    // подпись не сошлась
    APP,          // подписан под другое приложение
    DEVICE,       // привязан к другому устройству
    EXPIRED,      // истёк срок лицензии
    FEATURE,      // лицензия не на нашу функцию
    QTY,          // некорректное количество
    ALREADY_ACTIVATED, // этот код уже активирован
}
