/*
 * Error codes for the toolkit, each pairing an int code with a Russian description. The codes skip
 * some values, so they are not array positions. A static map built when the class loads lets get
 * turn a raw int back into its constant. StoreBOK compares an exception's getErrorCode() against
 * ERR_SIGN_NO_REG.getValue() to tell a missing signer key from other failures.
 */
package ru.galtelin.icbicrypttools.errorhandling;

import java.util.HashMap;

public enum ICError {
    ERR_OK ( 0, "Ошибок нет"),
    ERR_MEM ( 1, "Недостаточно памяти"),
    ERR_BAD_SIGN ( 2, "Подпись неверна"),
    ERR_BAD_LEN ( 3, "Длина буфера неверна"),
    ERR_BAD_USER ( 4, "Данные пользователя не соответствуют ожидаемым"),
    ERR_CRYDRV ( 5, "Ошибка внутреннего тестирования криптоопераций"),
    ERR_INIT_CRYMASK ( 6, "Ошибка декодирования мастер-ключа"),
    ERR_NOT_SUPPORTED ( 8, "Не поддерживаемая функция"),
    ERR_CRC_SK_FILE ( 9, "Ошибка контрольной суммы файла с секретным ключом"),
    ERR_NO_SIGN ( 11, "Нет подписи"),
    ERR_OPEN_FILE ( 12, "Ошибка открытия файла"),
    ERR_OPEN_PUB ( 14, "Ошибка открытия файла БОК"),
    ERR_TOO_MANY ( 16, "Количество носителей ключа превысило максимально допустимый предел"),
    ERR_READ_MK_FILE ( 18, "Ошибка чтения файла с мастер-ключом"),
    ERR_SIGN_NO_REG ( 19, "Идентификатор подписи не зарегистрирован в базе"),
    ERR_BAD_SELFTEST ( 20, "Ошибка внутреннего тестирования библиотеки Бикрипт"),
    ERR_GK_READ ( 21, "Ошибка чтения главного ключа"),
    ERR_UZ_READ ( 22, "Ошибка чтения узлов замены"),
    ERR_CRC_GKUZ ( 23, "Ошибка контрольной суммы главного ключа"),
    ERR_GKUZ_PSW ( 24, "Главный ключ требует ввода пароля"),
    ERR_DSCH ( 25, "Не найден датчик случайных чисел"),
    ERR_CRC_TM ( 26, "Ошибка контрольных сумм при чтении носителя ключа"),
    ERR_LOAD_GRN_DLL ( 27, "Ошибка загрузки зависимых библиотек"),
    ERR_STOP ( 28, "Процесс инициализации ПДСЧ прерван пользователем"),
    ERR_TMDRV_NOT_FOUND ( 29, "Ошибка использования TM-устройства - нет драйвера TMDRV"),
    ERR_NO_TM_ATTACHED ( 30, "Идентификатор TouchMemory не приложен к считывателю"),
    ERR_READ_TM ( 31, "Ошибка чтения TM"),
    ERR_BAD_PARAM ( 32, "Ошибка в параметрах функции"),
    ERR_BAD_HANDLE ( 33, "Используется некорректный хендл"),
    ERR_HANDLE_TYPE ( 34, "Используется некорректный тип хендла"),
    ERR_WRITE_TM ( 35, "Ошибка работы с программным датчиком - требуется инициализация"),
    ERR_READ_NET_FILE ( 37, "Ошибка чтения файла сетевых ключей"),
    ERR_INIT ( 39, "Ошибка инициализации библиотеки Бикрипт"),
    ERR_LOAD_KEY ( 40, "Ошибка загрузки ключа"),
    ERR_NET_KEY ( 42, "Ошибка сетевого ключа"),
    ERR_NO_CRYP ( 43, "Буфер не зашифрован"),
    ERR_BAD_CRYP ( 44, "Ошибка расшифрования буфера"),
    ERR_FILE_KEY ( 45, "Ошибка файлового ключа"),
    ERR_READ_FILE ( 46, "Ошибка чтения файла"),
    ERR_WRITE_FILE ( 47, "Ошибка записи файла"),
    ERR_COMPRESS ( 48, "Ошибка архивирования данных"),
    ERR_MORE_DATA ( 49, "Длина буфера недостаточна"),
    ERR_NOT_USED_TMDRV ( 11110, "Ошибка драйвера TM"),
    ERR_NOT_USED_DSCH ( 11111, "Ошибка ПДСЧ"),
    ERR_NOT_USED_GKUZ ( 11112, "Отсутствуют ГК и УЗ"),
    ERR_EXCEPTION ( 700, "Возникла исключительная ситуация");


    /**
     * Numeric code matched against exception error codes; the values are unique across all
     * constants, which the lookup map relies on.
     */
    private final int _value;
    private final String _info;

    private static final HashMap<Integer, ICError> lookup = new HashMap<>();
    static {
        // Runs once during class initialization, after every constant exists, so the map has one
        // entry per constant; a constant reusing an existing code would overwrite the earlier
        // entry.
        for (ICError ice : ICError.values())
            lookup.put(ice.getValue(), ice);
    }

    ICError(int value, String info) {
        _value = value;
        _info = info;
    }

    public int getValue() {
        return _value;
    }

    public String getInfo() {
        return _info;
    }

    /**
     * Gives null for any code without a constant, e.g. get(7) or get(36), because no constant uses
     * those numbers.
     */
    public static ICError get(int error) {
        return lookup.get(error);
    }
}
