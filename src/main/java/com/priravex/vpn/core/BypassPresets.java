/*
 * Holds a fixed list of 53 PresetApp entries, each pairing a package name with a display label.
 * From that list it derives a set of only the package names. Both are built once during class
 * initialization: RU_APPS first, then the static block walks it to fill RU_PACKAGES. The list
 * keeps labels and order, while the set answers membership by package name. The instance getters
 * return those same static objects to callers that go through INSTANCE.
 */
package com.priravex.vpn.core;

import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Built-in list of Russian banking, government, messaging and marketplace apps
 * offered as a bypass preset, plus the set of their package names.
 */
public final class BypassPresets {

    /**
     * INSTANCE is created before RU_APPS is assigned, because static fields initialize in source
     * order. The empty constructor is what makes this order harmless. A constructor that read
     * RU_APPS or RU_PACKAGES would see null.
     */
    public static final BypassPresets INSTANCE = new BypassPresets();

    private BypassPresets() {}

    /**
     * Entries are grouped by kind with blank lines, and the list order is the order RU_PACKAGES
     * keeps. Adding an entry here automatically adds its package to the set on the next class
     * load.
     */
    public static final List<PresetApp> RU_APPS = CollectionsKt.listOf(new PresetApp[] {
            new PresetApp("ru.sberbankmobile",      "СберБанк Онлайн"),
            new PresetApp("com.idamob.tinkoff.android", "Т-Банк"),
            new PresetApp("ru.tinkoff.investing",   "Т-Инвестиции"),
            new PresetApp("ru.vtb24.mobilebanking.android", "ВТБ Онлайн"),
            new PresetApp("ru.vtb.invest",          "ВТБ Мои Инвестиции"),
            new PresetApp("ru.alfabank.mobile.android", "Альфа-Банк"),
            new PresetApp("ru.gazprombank.android.mobilebank.app", "Газпромбанк"),
            new PresetApp("ru.raiffeisennews",      "Райффайзен Онлайн"),
            new PresetApp("ru.letobank.Prometheus", "Почта Банк"),
            new PresetApp("com.openbank",           "БМ-Банк (Открытие)"),
            new PresetApp("ru.rshb.dbo",            "Россельхозбанк"),
            new PresetApp("ru.sovcomcard.halva.v1", "Халва – Совкомбанк"),
            new PresetApp("ru.otpbank.mobile",      "ОТП Банк"),
            new PresetApp("ru.mkb.mobile",          "МКБ Онлайн"),
            new PresetApp("ru.akbars.mobile",       "Ак Барс Онлайн"),
            new PresetApp("ru.bspb",                "БСПБ"),
            new PresetApp("ru.homecredit.mycredit", "Хоум Банк"),
            new PresetApp("ru.ozon.fintech.finance", "Ozon Банк"),
            new PresetApp("com.yandex.bank",        "Яндекс Пэй"),
            new PresetApp("ru.nspk.mirpay",         "Mir Pay"),
            new PresetApp("ru.nspk.sbpay",          "СБПэй"),

            new PresetApp("ru.rostel",              "Госуслуги"),
            new PresetApp("ru.gosuslugi.auto",      "Госуслуги Авто"),
            new PresetApp("ru.fns.lkfl",            "Налоги ФЛ"),
            new PresetApp("com.gnivts.selfemployed", "Мой налог"),
            new PresetApp("ru.mos.app",             "Моя Москва"),
            new PresetApp("com.octopod.russianpost.client.android", "Почта России"),
            new PresetApp("ru.rzd.pass",            "РЖД Пассажирам"),

            new PresetApp("ru.yandex.taxi",         "Яндекс Go"),
            new PresetApp("ru.yandex.yandexmaps",   "Яндекс Карты"),
            new PresetApp("ru.yandex.yandexnavi",   "Яндекс Навигатор"),
            new PresetApp("ru.yandex.music",        "Яндекс Музыка"),
            new PresetApp("ru.beru.android",        "Яндекс Маркет"),
            new PresetApp("ru.yandex.disk",         "Яндекс Диск"),
            new PresetApp("ru.yandex.mail",         "Яндекс Почта"),
            new PresetApp("ru.foodfox.client",      "Яндекс Еда"),
            new PresetApp("com.yandex.lavka",       "Яндекс Лавка"),
            new PresetApp("ru.kinopoisk",           "Кинопоиск"),

            new PresetApp("com.vkontakte.android",  "ВКонтакте"),
            new PresetApp("com.vk.vkvideo",         "VK Видео"),
            new PresetApp("com.uma.musicvk",        "VK Музыка"),
            new PresetApp("ru.oneme.app",           "MAX"),
            new PresetApp("ru.vk.store",            "RuStore"),
            new PresetApp("ru.mail.mailapp",        "Почта Mail"),

            new PresetApp("ru.ozon.app.android",    "Ozon"),
            new PresetApp("com.wildberries.ru",     "Wildberries"),
            new PresetApp("com.avito.android",      "Авито"),
            new PresetApp("ru.sbcs.store",          "Самокат"),
            new PresetApp("ru.dublgis.dgismobile",  "2ГИС"),

            new PresetApp("ru.mts.mymts",           "Мой МТС"),
            new PresetApp("ru.megafon.mlk",         "МегаФон"),
            new PresetApp("ru.beeline.services",    "билайн"),
            new PresetApp("ru.tele2.mytele2",       "t2")
    });

    /**
     * Returns the same static list, giving callers that hold INSTANCE a route to it without
     * touching the static field.
     */
    public final List<PresetApp> getRU_APPS() { return RU_APPS; }

    public static final int $stable = 8;

    /**
     * This field is assigned only in the static block below. That block runs after RU_APPS's
     * initializer because it comes later in the source. Moving the block above RU_APPS would make
     * its iterator call hit a null list.
     */
    public static final Set<String> RU_PACKAGES;

    // Package names of RU_APPS, in list order.
    static {
        // LinkedHashSet keeps first-insertion order and drops repeats, so the set follows list
        // order. With 53 distinct package names it holds 53 entries. A package listed twice would
        // leave the set one shorter than RU_APPS.
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        Iterator<PresetApp> iterator = RU_APPS.iterator();
        while (iterator.hasNext()) {
            packages.add(iterator.next().getPackageName());
        }
        RU_PACKAGES = packages;
    }

    /**
     * Returns the same static set that the static block built, so it stays in step with RU_APPS.
     */
    public final Set<String> getRU_PACKAGES() { return RU_PACKAGES; }
}
