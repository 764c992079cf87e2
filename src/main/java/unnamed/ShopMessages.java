/*
 * Holds three fixed Polish shop texts, each built once when the class loads by splicing amounts
 * from ShopMenu.prices into the wording. Indices 0 to 2 go beside the word for coins and 3 to 5
 * beside the word for diamonds, so those six entries must already hold their values by then; later
 * changes to the prices do not reach these strings.
 */
package unnamed;

public abstract class ShopMessages {
    /**
     * Lists the purchasable packs and bonuses, one group per number that follows it.
     */
    public static final String BONUS_TEXT = new StringBuffer("Dodatkowe ")
            .append(ShopMenu.prices[0]).append(" monet, Dodatkowe ")
            .append(ShopMenu.prices[3]).append(" diament\u00f3w - 7228. Dodatkowe ")
            .append(ShopMenu.prices[1]).append(" monet, Dodatkowe ")
            .append(ShopMenu.prices[4])
            .append(" diament\u00f3w, Omini\u0119cie zadania, Bonus - strzelanie statkiem do ko\u0144ca misji, Bonus - wyd\u0142u\u017cenie statku dwukrotnie, Bonus - spowolnienie wszystkich pi\u0142eczek na czas misji, Bonus - 2x wi\u0119cej punkt\u00f3w na misji, Bonus - dodatkowe 3 \u017cycia, Bonus - os\u0142ona pod statkiem na czas misji - 7428. Przej\u015bcie do kolejnej planszy, Dodatkowa pi\u0142eczka, Zapis na wszystkich planszach, Dodatkowe ")
            .append(ShopMenu.prices[2]).append(" monet, Dodatkowe ")
            .append(ShopMenu.prices[5])
            .append(" diament\u00f3w, Dodatkowy czas na misji, Naprawa statku po uderzeniu bomby, Wezwanie mechanika do naprawy mechanizmu sterowania, Uzyskanie nowej rangi, Uruchomienia tarczy pod statkiem, Uruchomienie dzia\u0142ek na statku - 7928.")
            .toString();
    /**
     * Offers the coin pack priced at prices[2].
     */
    public static final String LOW_COINS_TEXT = new StringBuffer("Ale ma\u0142o monet masz :( Nie uda Ci si\u0119 ulepszy\u0107 \u017cadnego sensownego dopalacza. Mo\u017ce dodamy ")
            .append(ShopMenu.prices[2]).append(" monet?")
            .toString();
    /**
     * Offers the diamond pack priced at prices[5].
     */
    public static final String LOW_GEMS_TEXT = new StringBuffer("Tylko tyle diament\u00f3w? Strasznie ma\u0142o! Musimy dokupi\u0107 wi\u0119cej jak chcemy ulepszy\u0107 fajny dopalacz. Mo\u017ce dodamy ")
            .append(ShopMenu.prices[5]).append(" diament\u00f3w?")
            .toString();
}
