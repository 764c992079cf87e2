/*
 * Drives the game's main menu screen through a phase state machine advanced by draw(), menu keys
 * read in handleKey(), and a chain of modal dialogs whose replies arrive in handleMessage(),
 * onCommand(), onSmsSent() and onData(). The stage field records which multi-step flow is in
 * progress (rules acceptance, licence extension, update check, gift sending), so that later SMS
 * and network results reach the right follow-up dialog. These four reply handlers end the same
 * way. The GameScreen2.emptyLayer marker means a background send, request or input form now owns
 * the screen, and nothing is shown; otherwise the new dialog is pushed with setLayerAndWait.
 * Subclasses supply onTimeout(), which runs when the shared timerToken comes back as a signal.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * interfejs menu w głównym ekranie
 */
public abstract class AbstractMenuScreen extends Component {

    /**
     * Game application taken from the context; every SMS, network, licence and screen-switch call
     * goes through it.
     */
    private final GameApp session;
    /**
     * Action codes of the on-screen slots. handleKey wraps focus over this length and switches on
     * the confirmed code; draw reads it again in phase 6.
     */
    private int[] menuActions;	
    /**
     * -1 means no slot is focused; the first move key then jumps straight to the first or last
     * slot.
     */
    protected int focusIndex;
    /**
     * Slot confirmed with fire, kept so that phase 6 of draw knows what to post.
     */
    private int pressedIndex;
    /**
     * Target slot of a move key. draw copies it into focusIndex in phase 3; -1 means no move is
     * pending.
     */
    private int pendingIndex = -1;
    // pole używane przy onCommand, onSmsSent, onData i handleMessage
    private int stage;

    /**
     * Dialog on top of the menu, null while the menu itself is active; handleKey ignores keys
     * while it is set.
     */
    public Dialog currentDialog;

    /**
     * Dialog queued at construction; draw shows it on the first enabled frame in phase 2 and then
     * clears it.
     */
    private Dialog startDialog;

    // stan
    private int phase;
    /**
     * localTime value a waiting phase must reach before advancing.
     */
    private long wakeTime;

    // regulamin
    private String rulesText;

    /**
     * Labels of the acceptance dialog.
     */
    private String[] options;
    /**
     * Parallel to options: handleMessage reads the code at the selected index, so both arrays need
     * the same length and order.
     */
    private int[] optionCodes;

    // menu
    private String[] menuLabels;
    /**
     * Parallel to menuLabels and rebuilt by buildMainMenu; handleMessage maps the selected index
     * to an id through it.
     */
    private int[] menuIds;
    // sprawdzenie wersji
    private String wapUrl;
    /**
     * Set with orderCode and wapUrl by onData from the update reply; dialogs 10, 12 and 13 reuse
     * them.
     */
    private String smsNumber;
    private String orderCode;
    /**
     * Kept between attempts so the input box is refilled with the last entry after an invalid
     * number.
     */
    private String phoneNumber = "";
    /**
     * Compared by reference in handleSignal, so only this exact object triggers onTimeout.
     */
    private static final Object timerToken = new Object();

    /**
     * Built once; it is the body of the acceptance dialog and of the main menu dialog.
     */
    private static String introText = new StringBuffer()
	    .append("To miała być kolejna nudna zmiana w pasie Aldebarana. ")
	    .append("Rutynowy patrol wokół orbity, praca przy myśliwcach, czyszczenie działek plazmowych... cisza i spokój, żywej duszy w promieniu kilkunastu parseków. ")
	    .append("Tak miało być, ale pewnego dnia pomiędzy pierścieniami Alder2 zauważyliśmy podejrzane obiekty. ")
	    .append("Radary dalekiego zasięgu jeden po drugim zawieszały się od nadmiaru odczytów. ")
	    .append("Po chwili wszystko stało się jasne. Zostaliśmy zaatakowani. Wrogie statki otaczały nas zewsząd, nadlatując zwartymi szykami, niszcząc po kolei nasze stanowiska obrony. ")
	    .append("Samodzielne działa jonowe, planetarne pola siłowe, krążowniki hadronowe - padały pod niszczycielskim ogniem. W końcu pozostała nam już tylko jedna nadzieja. ")
	    .append("Prototypowy, ścisle tajny niszczyciel dalekiego zasięgu Arkanoid. ")
	    .append("Wszyscy zdolni do pełnienia służby zostali powołani na jego pokład. Gdy wyruszał ze swojego macierzystego portu na Tytanie, żegnały go miliony. ")
	    .append("Po dwóch skokach nadprzestrzennych osiągnął pole bitwy. Teraz wszystko miało się rozstrzygnąć. Losy świata i losy ludzkości rozstrzygną się w najbliższych godzinach (popołudniowych)...\n\n")
	    .append("Rozpoczynasz swoją służbę na statku Arkanoid. Testy psychologiczne kierują Cię na stanowisko strzeleckie i już pierwszego dnia bierzesz udział w międzygalaktycznej potyczce z wrogiem! ")
	    .append("Ale to dopiero początek, wrogie eskadry nadlatują niestrudzenie i jeszcze wiele bitew przed Tobą! ")
	    .append("Pnij się po szczeblach kariery, niszcz statki Obcych, uratuj ludzkość od zagłady. ")
	    .append("W trakcie gry napotkasz na szereg niespodzianek. Wróg z bitwy na bitwę będzie coraz sprytniejszy i lepiej wyposażony, ale nie martw się - ")
	    .append("nasi inżynierowie również pracują 24 h na dobę by dostarczyć Ci najnowszych gadżetów! Ulepszenia nabędziesz w sklepie po każdej potyczce, pomoc czeka Cię także w ferworze walki. ")
	    .append("Ale dość już tego gadania, na mostku właśnie rozległ się alarm zwiastujący kolejną falę ataku! Biegnij na swoje stanowisko!\n\n")
	    .append("Nawigacja: Używaj joysticka i klawiszy funkcyjnych by poruszać się po aplikacji. Zatwierdzaj wybór naciskając joystick (tzw. fire). ")
	    .append("Możesz też używać klawiszy 2,8,4,6 oraz 5 jako odpowiednio góra,dół,lewo,prawo i fire. ")
	    .append("Zamiast klawiszy funkcyjnych możesz używać klawiszy 1 i 3.\n\n")
	    .append("Aplikacja umożliwia bezpłatną grę!\n\n")
	    .append("Dodatkowe i nieobowiązkowe opcje są płatne.\n")
	    .append("Koszt wysłania wiadomości na skrócony numer specjalny to: na numer 8064 - 0,00zł, na numer 2800 - jak za zwykły SMS, ")
	    .append("na numer 7228 - 2,46zł, na numer 7428 - 4,92zł, na numer 7928 - 11,07zł.\n\n")
	    .append("Dodatkowe płatne opcje\n").append(ShopMessages.BONUS_TEXT)
	    .append("\n\n")
	    .append("Wersja gry 1.0")
	    .toString();

    /**
     * Konstruktor ekranu menu
     */
    public AbstractMenuScreen(GameScreen2 screen, int[] menuActions) {

	// context is inherited, so the reads below must follow this call.
	super(screen, 128, 160);

	session = context.game;
        this.menuActions = menuActions;
	focusIndex = 0;

	phase = 0;

	// The paused flag acts as a guard: only the first instance that finds it false queues the
	// acceptance dialog.
	if (!((GameApp) session).paused) {

	    ((GameApp) session).paused = true;

	    if (!session.started) {
		// With storeReady a single OK with code 3 is offered; otherwise codes 0, 1 and 2. Codes 0
		// and 3 take the same activation path in handleMessage.
		if (session.storeReady) {
		    options = new String[] { "OK" };
		    optionCodes = new int[] { 3 };
		} else {
		    options = new String[] { "Akceptuję", "Regulamin", "Wyjście" };
		    optionCodes = new int[] { 0, 1, 2 };
		}
		startDialog = buildDialog(1);
		// Stage 1 makes closing the rules return to the acceptance dialog instead of the main
		// menu.
		stage = 1;
	    }
	}

	// With no acceptance dialog queued, fall back to the licence checks.
	if (startDialog == null) {
	    startDialog = pickStartDialog();
	}
    }

    /**
     * <p>
     * wybieranie ekranu startowego: sprawdzenie przedłużenia użytkowania aplikacji
     * </p>
     */
    private Dialog pickStartDialog() {
	// Checked in this order: expiry first (stage 3, services dialog 6), then expiryTime reached
	// (stage 5, update dialog 7). If expiryTime equals currentTime, dialog 7 is chosen; null
	// leaves the plain menu.
	if (session.isExpired()) {
	    stage = 3;
	    return buildDialog(6);
	}
	if (session.expiryTime <= GameApp.currentTime()) {
	    stage = 5;
	    return buildDialog(7);
	}
	return null;
    }

    /**
     * Wywoływana po otrzymaniu sygnału timerToken
     */
    public abstract void onTimeout();

    /**
     * <p>
     * Handles GUI events
     * </p>
     */
    public final boolean handleSignal(Object signal) {
		// The superclass gets the first chance; any other unconsumed signal returns false so the
		// caller can go on.
		if (!super.handleSignal(signal)) {
		    if (signal == timerToken){
			onTimeout();
			return true;
		    }
		    return false;
		}
		return true;
    }

    /**
     * Reply from the phone-number input form; only the gift stage 7 is acted on.
     */
    public final void onCommand(Command command) {
	boolean hadDialog;
	hadDialog = (currentDialog != null);
	switch (stage) {
	    case 7:// prezent
		context.show();
		if (command == context.okCommand) {
		    phoneNumber = context.textBox.getString().trim();
		    if (GameApp.isPhoneNumber(phoneNumber)) {
			// A number without '+' gets the country prefix: "123456789" becomes "+48123456789".
			if (phoneNumber.charAt(0) != '+') {
			    phoneNumber = new StringBuffer().append("+48").append(phoneNumber).toString();
			}
			// The recipient is computed at runtime from keyBase and keyDivisor; the result comes
			// back through onSmsSent at stage 7.
			session.sendSms("Wysyłam prezent...",
				new StringBuffer().append((730838369 - GameApp.keyBase) / GameApp.keyDivisor).toString(),
				new StringBuffer().append(phoneNumber).append(":J2MEORDER#ARKANOID#ARKANOID").append(session.appPackage).toString(), "Nie udało się, spróbować jeszcze raz?");
			currentDialog = GameScreen2.emptyLayer;
			break;
		    }
			// Stage stays 7; OK on dialog 15 reopens the input with the previous text.
			currentDialog = Dialog.create(context, 15,
			    "Podaj poprawny, 9-cio cyfrowy, numer telefonu (ewentualnie poprzedzony +48)", Dialog.OK_ONLY);
			    break;
		}
		    // Any other command ends the gift flow.
		    stage = 0;
		    currentDialog = GameScreen2.emptyLayer;
		    break;
	}
	// hadDialog makes a null dialog still get pushed when one was showing, which clears it from
	// the screen.
	if (currentDialog == GameScreen2.emptyLayer) {
	    currentDialog = null;
	} else if (currentDialog != null || hadDialog) {
	    context.setLayerAndWait(currentDialog);
	}
    }

    /**
     * Przełącza na ekran nr 4
     */
    public void openCatalogue() {
	session.switchScreen(4);
    }

    /**
     * The parameter shadows the stage field and is a dialog type; most dialogs are created with
     * that same value as the type that handleMessage switches on.
     */
    private Dialog buildDialog(int stage) {

	switch (stage) {
	    case 1:
	    // The text matches the option set chosen in the constructor, so options must already be
	    // set.
	    return Dialog.create(context, stage,
		     new StringBuffer().append(introText)
		    .append("\n\n")
		    .append(session.storeReady
			    ? "Naciśnięcie przycisku  'OK'  spowoduje uruchomienie aplikacji. W celu cofnięcia uprzednio wyrażonej zgody na warunki zawarte w regulaminie, należy odinstalować aplikację. "
			    + "Treść regulaminu jest dostępna w głównym menu, pod pozycją 'info'."
			    : "Naciśnięcie przycisku 'Akceptuję' oznacza zaakceptowanie regulaminu.\n\nPrzeczytaj regulamin naciskając 'Regulamin' "
			    + "(naciśnij lewo/prawo by zmienić wybór). Regulamin jest też dostępny na stronie internetowej http://www.rules-host.example/regulamin.txt").toString(),
		    options);
	    case 2:
	    // rulesText must already be loaded by onData.
	    return Dialog.create(context, stage, rulesText, Dialog.OK_ONLY);
	    case 6:

		// selectedIndex picks an entry in GameApp's parallel arrays; the two named categories show
		// description and label joined by a blank line, all others use isDigitsFrom.
		int index = session.selectedIndex;
		return Dialog.create(context, 6,
			GameApp.categoryNames[index] == "NAGRODA" || GameApp.categoryNames[index] == "KASA"
					? new StringBuffer().append(GameApp.descriptions[index]).append("\n\n").append(GameApp.blankLabels[index]).toString()
				: GameApp.isDigitsFrom(GameApp.descriptions[index], GameApp.blankLabels[index]), Dialog.OK_CANCEL);
	    case 7:
		// Option 0 starts the check and 1 cancels, as read in handleMessage case 7.
		return Dialog.create(context, stage,
				"Sprawdź czy jest już dostępna nowa wersja.\n\nMusisz się zgodzić na połączenie z Internetem i chwilkę poczekać",
				new String[] { "Sprawdź teraz", "Anuluj" });
		case 8:

	    return Dialog.create(context, 8,
		    "Nie udało sie sprawdzić. Pamiętaj, że musisz mieć skonfigurowany Internet i pozwolić na połaczenie!", Dialog.OK_ONLY);
		case 12:

	    return Dialog.create(context, 12,
		    "A może połączyć się z stroną na której można pobrać za darmo nową wersję?", Dialog.YES_NO);
		case 14:
	    return Dialog.create(context, 14, "Wyślij aplikację w prezencie!\n\nPodaj numer telefonu i sprezentuj naszą aplikację całkowicie za darmo!", Dialog.YES_NO);
	    default:
	    return null;
	}
    }

    /**
     * "Serwisy" appears only when hasSelection() is true, and ids are not in display order ("Nowa
     * wersja" 5 comes before "Regulamin" 4), so focus is searched by id. Without "Serwisy", id 5
     * gives index 3; with it, index 4.
     */
    private Dialog buildMainMenu(int focusItemId) {

	Vector menuTexts = new Vector(9);// szacowany rozmiar
	Vector menuIds = new Vector(9);
	if (session.hasSelection()) {
	    menuTexts.insertElementAt("Serwisy", 0);
	    menuIds.insertElementAt(new Integer(0), 0);
	}
	menuTexts.addElement("Prezent");
	menuIds.addElement(new Integer(1));
	menuTexts.addElement("Super gry!");
	menuIds.addElement(new Integer(2));
	menuTexts.addElement("Zamknij");
	menuIds.addElement(new Integer(3));
	menuTexts.addElement("Nowa wersja");
	menuIds.addElement(new Integer(5));
	menuTexts.addElement("Regulamin");
	menuIds.addElement(new Integer(4));
	// tablica z tekstami
	menuLabels = new String[menuTexts.size()];
	this.menuIds = new int[menuLabels.length];
	int i = 0;
	while (i < menuLabels.length) {
	    menuLabels[i] = (String) menuTexts.elementAt(i);
	    this.menuIds[i] = ((Integer) menuIds.elementAt(i)).intValue();
	    i = i + 1;
	}
	// This local shadows the field, which stays unchanged.
	int focusIndex = -1;
	i = 0;
	while (i < this.menuIds.length) {
	    if (this.menuIds[i] == focusItemId) {
		focusIndex = i;
		break;
	    }
	    i = i + 1;
	}
	// brak szukanej pozycji - zaznacz pierwszą
	if (focusIndex == -1 && this.menuIds.length > 0) {
	    focusIndex = 0;
	}
	return Dialog.create(context, introText, menuLabels, ((focusIndex != -1) ? focusIndex : 0));
    }

    /**
     * The parameter shadows the context field and carries the send result, so the field is reached
     * as this.context.
     */
    public final void onSmsSent(boolean context) {
	boolean hadDialog;
	hadDialog = (currentDialog != null);
	switch (stage) {
	    // Services order: success extends by a week, failure by a day; a false return from the
	    // session shows nothing.
	    case 3:
	    case 4:
		if (context) {
		    currentDialog = session.extendWeek() ? returnToMainMenu() : GameScreen2.emptyLayer;
		    break;
		} else {
		    currentDialog = session.extendDay() ? returnToMainMenu() : GameScreen2.emptyLayer;
		    break;
		}
	    // Update order: success records trial state 2 and confirms; failure offers the download
	    // page (dialog 12).
	    case 5:
	    case 6:
		if (context) {
		    if (session.setTrialPeriod(2)) {
			currentDialog = Dialog
				.create(this.context, 11,
					"Udało się, niedługo otrzymasz wiadomość (zakładkę WAP Push) z linkiem do nowej wersji.\n\nUWAGA: pamiętaj by przy instalacji wybrać by zachowano dane! Inaczej przepadnie Twoja zapisana gra...",
					Dialog.OK_ONLY);
		    } else {
			currentDialog = GameScreen2.emptyLayer;
		    }
		} else {
		    currentDialog = buildDialog(12);
		}
		break;

	    // Dialog 16's OK resets stage in handleMessage.
	    case 7:
		currentDialog = Dialog.create(
			this.context,
			16,
			context ? "Udało się! Link do aplikacji zostanie niebawem dostarczony"
				: "Nie udało się wysłać prezentu :(", Dialog.OK_ONLY);
		break;
	    default:
		// No SMS result is expected at other stages; the dialog is closed.
		currentDialog = null;
	}
	if (currentDialog == GameScreen2.emptyLayer) {
	    currentDialog = null;
	} else if (currentDialog != null || hadDialog) {
	    this.context.setLayerAndWait(currentDialog);
	}
    }

    /**
     * <p>
     * Obsługa danych pobranych z sieci
     * </p>
     */
    public final void onData(byte[] data) {
	boolean hadDialog;
	hadDialog = (currentDialog != null);
	// Stages 1 and 2 wait for the rules download, 5 and 6 for the update check.
	switch (stage) {
	    case 1:
	    case 2:
	// Error dialog type 3 is handled like closing the rules.
	if (data == null || data.length == 0) {
			currentDialog = Dialog.create(
				this.context, 3,
				"Nie udało się pobrać regulaminu spod adresu http://www.rules-host.example/regulamin.txt",
				Dialog.OK_ONLY);
		} else {
		    // Cached, so later fetchRules calls skip the network.
		    rulesText = GameApp.decodeUtf8(data);
		    currentDialog = buildDialog(2);
		}
		break;
	    case 5:
	    case 6:
		// null counts as failure (trial state 0, dialog 8); an empty body means up to date (state
		// 1, dialog 9); anything else is parsed.
		if (data == null) {
		    currentDialog = session.setTrialPeriod(0) ? buildDialog(8) : GameScreen2.emptyLayer;
		} else if (data.length == 0) {

		    currentDialog = session.setTrialPeriod(1) ?
			Dialog.create(this.context, 9, "Masz najnowszą wersję", Dialog.OK_ONLY) : GameScreen2.emptyLayer;
		} else {
		    String updateInfo;
		    // Expected as url#code#number: "u#AB#12" gives wapUrl "u", orderCode "AB" and
		    // smsNumber "12"; a missing '#' counts as failure.
		    updateInfo = new String(data);
		    int i;
		    if ((i = updateInfo.indexOf('#')) < 0) {
			currentDialog = session.setTrialPeriod(0) ? buildDialog(8) : GameScreen2.emptyLayer;
		    } else {
			wapUrl = updateInfo.substring(0, i);
			updateInfo = updateInfo.substring(i + 1);
			if ((i = updateInfo.indexOf('#')) < 0) {
			    currentDialog = session.setTrialPeriod(0) ? buildDialog(8) : GameScreen2.emptyLayer;
			} else {
			    orderCode = updateInfo.substring(0, i);
			    // Everything after the second '#' goes into the number, including further '#'.
			    smsNumber = updateInfo.substring(i + 1, updateInfo.length());

			    currentDialog = Dialog.create(
				    this.context,
				    10,
				    new StringBuffer().append("Nowa wersja jest już dostępna! Naciśnij OK by wysłać darmowego SMSa i otrzymać nową wersję (SMS na numer ")
				    .append(smsNumber).append(" o treści ").append(orderCode).append(" koszt 0,00zł).\n\n")
				    .append("UWAGA: pamiętaj by przy instalacji wybrać by zachowano dane! Inaczej przepadnie Twoja zapisana gra...").toString(), Dialog.YES_NO);
			}
		    }
		}
		break;
	    default:
		currentDialog = null;
	}
	if (currentDialog == GameScreen2.emptyLayer) {
	    currentDialog = null;
	} else if (currentDialog != null || hadDialog) {
	    this.context.setLayerAndWait(currentDialog);
	}
    }

    /**
     * The first call starts the download and returns emptyLayer. Stage must already be 1 or 2, or
     * onData drops the reply.
     */
    private Dialog fetchRules() {
	if (rulesText == null) {
	    session.sendRequest(
		    "Pobieram regulamin, momencik...",
		    "http://www.rules-host.example/regulamin.txt",
		    (byte[]) null, "Nie udało się pobrać regulaminu spod adresu "
			    + "http://www.rules-host.example/regulamin.txt. Spróbować ponownie?.");
	    return GameScreen2.emptyLayer;
	}
	return buildDialog(2);
    }

    /**
     * <p>
     * Powrót do menu po obsłudze okna startowego lub przedłużenia
     * </p>
     */
    private Dialog returnToMainMenu() {
	// After the startup services offer (stage 3) the start checks run again; otherwise the menu
	// opens focused on id 0.
	if (stage == 3) {
	    stage = 0;
	    return pickStartDialog();
	}
	stage = 0;
	return buildMainMenu(0);
    }

    /**
     * After the startup update check (stage 5) the start checks run again; otherwise focus goes to
     * "Nowa wersja".
     */
    private Dialog returnToUpdateMenu() {// powrót do menu z zaznaczoną pozycją 'Nowa wersja'
	if (stage == 5) {
	    stage = 0;
	    return pickStartDialog();
	}
	stage = 0;
	return buildMainMenu(5);
    }

    public void handleMessage(Object message) {
	// Dispatches on the type of the dialog that replied, so currentDialog must be non-null here.
	switch (currentDialog.type) {
	    case 1:
	switch (optionCodes[currentDialog.getSelection()]) {
		case 0:
		case 3:
		    stage = 0;
		    // If activation succeeds, pickStartDialog may chain a licence dialog at once.
		    currentDialog = session.activate() ? pickStartDialog() : GameScreen2.emptyLayer;
		    break;
		case 1:
		    currentDialog = fetchRules();
		    break;
		case 2:
		    stage = 0;
		    currentDialog = null;
		    session.post(GameApp.EXIT, null);
		    break;
	    }
	    break;
// ok dla regulaminu
        case 2:
        case 3:
		// From the acceptance flow return to dialog 1; otherwise open the menu focused on
		// "Regulamin".
		if (stage == 1) {
		    currentDialog = buildDialog(1);
		    break;
		}
		stage = 0;
		currentDialog = buildMainMenu(4);
		break;
	    // Update-flow closing dialogs all go back through returnToUpdateMenu.
	    case 8:
	    case 9:
	    case 11:
	    case 13:
		currentDialog = returnToUpdateMenu();
		break;
	    case 4:
		// Id 3 ("Zamknij") has no case and reaches default, which only closes the dialog.
		switch (menuIds[currentDialog.getSelection()]) {
		    case 0: // Serwisy
			stage = 4;
			currentDialog = buildDialog(6);
			break;
		    case 1: // prezent
			stage = 7;
			currentDialog = buildDialog(14);
			break;
		    case 2: // Super gry!
			// The layer is cleared explicitly before switching screens.
			currentDialog = GameScreen2.emptyLayer;
			context.setLayerAndWait(null);
			openCatalogue();
			break;
		    case 4: // regulamin
			stage = 2;
			currentDialog = fetchRules();
			break;
		    case 5: // Nowa wersja
			stage = 6;
			currentDialog = buildDialog(7);
			break;
		    default:
			currentDialog = null;
		}
		break;
	    case 5:
		// czy zamknąć
		if (currentDialog.getSelection() == 1) {
		    phase = 6;
		}
		currentDialog = null;
		break;
	    case 6:
		// Option 0 sends the order SMS to a number derived from noValues, keyBase and keyDivisor;
		// its result arrives at stage 3 or 4. Declining extends by a day.
		if (currentDialog.getSelection() == 0) {
		    int selected = session.selectedIndex;
		    session.sendSms(
			    "Zapisuję...",
			    new StringBuffer().append((GameApp.noValues[selected] - GameApp.keyBase) / GameApp.keyDivisor).toString(),
			    new StringBuffer().append("START ").append(GameApp.categoryNames[selected]).append(session.appLabel).toString(),
			    "Nie udało się zapisać, spróbować jeszcze raz?");
		    currentDialog = GameScreen2.emptyLayer;
		} else {
		    currentDialog = session.extendDay() ? returnToMainMenu() : GameScreen2.emptyLayer;
		}
		break;
	    case 7: // sprawdź czy jest dostępna nowa wersja
		if (currentDialog.getSelection() == 0) {
		    // The reply arrives in onData under stage 5 or 6.
		    session.sendRequest(
			    "Sprawdzam czy jest nowsza wersja...",
			    "http://www.catalogue-host.example/catalogue/IsUpdate.aspx?id=YOUR_APP_ID",
			    (byte[]) null,
			    "Podczas sprawdzania wystąpił błąd. Pamiętaj, że musisz mieć skonfigurowany Internet i pozwolić na połaczenie! Spróbować ponownie?");
		    currentDialog = GameScreen2.emptyLayer;
		} else {
		    currentDialog = session.setTrialPeriod(3) ? returnToUpdateMenu() : GameScreen2.emptyLayer;
		}
		break;
	    case 10:
		if (currentDialog.getSelection() == 0) {
		    // Uses the number and code parsed in onData; the result comes back to onSmsSent at
		    // stage 5 or 6.
		    session.sendSms(
			    "Zamawiam nową wersję",
			    smsNumber,
			    new StringBuffer().append("J2MEORDER#").append(orderCode).append("#ARKANOID").append(session.appPackage).toString(),
			    "Nie udało się zamówić nowej wersji, spróbować jeszcze raz?");
		    currentDialog = GameScreen2.emptyLayer;
		} else {
		    currentDialog = buildDialog(12);
		}
		break;
	    case 12:
		if (currentDialog.getSelection() == 0) {
		    // If the page cannot be opened, dialog 13 gives manual SMS instructions.
		    if (!session.openUrl(wapUrl)) {
			currentDialog = session.setTrialPeriod(0)
				? Dialog.create(
					this.context,
					13,
					new StringBuffer().append("Nie udało się połączyć ze stroną WAP. Aby pobrać najnowszą wersję ręcznie wyślij SMS o treści ").append(orderCode)
					.append(" na numer ").append(smsNumber).append(" koszt 0,00zł")
					.toString(), Dialog.OK_ONLY) : GameScreen2.emptyLayer;
		    } else {
			currentDialog = null;
		    }
		} else {
		    currentDialog = session.setTrialPeriod(2) ? returnToUpdateMenu() : GameScreen2.emptyLayer;
		}
		break;
	    case 14: // wyślij gre w prezencie

	    case 15: // niepoprawny numer telefonu
		// Type 14 falls through: only its option 0 goes on. Type 15 always reopens the input,
		// refilled with the last number; the answer comes to onCommand.
		if (currentDialog.type != 15 && currentDialog.getSelection() != 0) {
		    stage = 0;
		    currentDialog = null;
		    break;
		} else {

		    context.setLayerAndWait(null);
		    session.showPhoneInput();
		    context.textBox.setString(this.phoneNumber);
		    currentDialog = GameScreen2.emptyLayer;
		}
		break;
	    case 16:
		stage = 0;
		currentDialog = null;
		break;
	    default:
		currentDialog = null;
	}
	if (currentDialog == GameScreen2.emptyLayer) {
	    currentDialog = null;
	} else {
	    // Unlike the other handlers, this pushes even null, so the layer is always cleared.
	    context.setLayerAndWait(currentDialog);
	}
    }

    // Obsługa klawiszy menu
    public boolean handleKey(int mode, int code) {
	// Keys count only in phase 2 with no dialog showing or queued; the method always returns
	// false.
	if (phase != 2 || currentDialog != null || startDialog != null) {
	    return false;
	}
	if ((code == -2 || code == -1) && mode != 1) {
	    if (focusIndex == -1) {
		focusIndex = (code == -2) ? 0 : (menuActions.length - 1);
	    } else {
		// Adding the length keeps the sum non-negative: with 4 slots, code -2 from 3 gives
		// (4+3+1)%4 = 0 and code -1 from 0 gives 3.
		pendingIndex = (menuActions.length + focusIndex + ((code == -2) ? 1 : -1)) % menuActions.length;
	    }
	    return false;
	}
	// zatwierdzanie
	if (code != -5 || mode != 0 || focusIndex == -1) {
	    return false;
	}
	pressedIndex = focusIndex;
	switch (menuActions[focusIndex]) {
	    case 0:
		phase = 6;
		break;
	    case 1: // menu
		// Focus "Serwisy" (id 0) when it exists, else "Prezent" (id 1).
		context.setLayerAndWait(currentDialog = buildMainMenu(session.hasSelection() ? 0 : 1));
		break;
	    case 3:
		openCatalogue();
		break;
	    case 4: // Zamknij
		context.setLayerAndWait(currentDialog = Dialog.create(context, 5, ("Zamknąć aplikację?"), new String[] { "Nie!", "Tak" }));
		break;
	    case 2: // prezent
		// Stage 7 is set first, so the later onCommand and onSmsSent calls follow the gift flow.
		stage = 7;
		context.setLayerAndWait(currentDialog = buildDialog(14));
		break;
	}
	return false;
    }

    /**
     * <p>
     * Krok automatu faz ekranu menu
     * </p>
     */
    public boolean draw() {
	// Each waiting phase sets wakeTime to the current localTime, so every wait ends in the frame
	// it starts. Phase 0 falls into 1; 2 falls into 3 when a move is pending; 4 falls into 5.
	int prevPhase = -1;
	switch (phase) {
	    case 0:
		prevPhase = 1;
		wakeTime = localTime;
	    case 1:
		if (localTime >= wakeTime) {
		    prevPhase = 2;
		}
		break;
	    case 2:
		if (enabled && startDialog != null) {
		    // setLayer without waiting, and only once the component is enabled.
		    context.setLayer(currentDialog = startDialog);
		    startDialog = null;
		}
		if (pendingIndex == -1) {
		    break;
		}
		prevPhase = 3;
		wakeTime = localTime;
		// dalej jak w fazie 3
	    case 3:
		if (localTime < wakeTime) {
		    break;
		}
		focusIndex = pendingIndex;
		pendingIndex = -1;
		prevPhase = 2;
		break;
	    case 4:
		prevPhase = 5;
		wakeTime = localTime;
	    case 5:
		if (localTime < wakeTime) {
		    break;
		}
		prevPhase = 6;
		break;
	    case 6:
		// Action 0 posts timerToken, which comes back through handleSignal to onTimeout; action 4
		// posts EXIT. Phase 7 has no case, so this runs once.
		switch (menuActions[pressedIndex]) {
		    case 0:
			session.post(GameApp.SIGNAL, timerToken);
			break;
		    case 4: // zamknij aplikację
			session.post(GameApp.EXIT, null);
			break;
		}
		prevPhase = 7;
		break;
	}
	if (prevPhase != -1) {
	    phase = prevPhase;
	}
	return false;
    }
}
