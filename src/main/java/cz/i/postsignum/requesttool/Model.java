package cz.i.postsignum.requesttool;

import cz.i.crypto.SignAlgEnum;
import cz.i.postsignum.requesttool.common.CardKeyEntry;
import cz.i.postsignum.requesttool.common.CertRequestInfo;
import cz.i.postsignum.requesttool.common.DirKeyEntry;
import cz.i.postsignum.requesttool.common.KeyEntryCollection;
import cz.i.postsignum.requesttool.common.KeyEntryListModel;
import cz.i.postsignum.requesttool.util.i18n;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Model obsahuje data a nastaveni, se kterymi program pracuje.
 */
public class Model {

  /** Verze programu */
  public final static String VERSION = " 2.21";

  /** Co-li pravda, je dostupna karta. */
  public static final boolean cardFeatureEnabled = true;
  /** Co-li pravda, je dostupny PDF export. */
  public static final boolean pdfFeatureEnabled = false;

  /**
   * Order matters: EXPERT_MODE_SIGN_KEY_LEN_DEFAULT is an index here, so 1 selects "2048".
   */
  public static final String[] keyLengths = { "1024", "2048", "4096" };

  // konstanty definujici policies
  public static final String POLICY_QUA_EMP = "POLICY_QUA_EMP";
  public static final String POLICY_QUA_EMP_TECH_COMPONENT = "POLICY_QUA_EMP_TECH_COMPONENT";
  public static final String POLICY_QUA_PERSON = "POLICY_QUA_PERSON";
  public static final String POLICY_QUA_PERSON_TECH_COMPONENT = "POLICY_QUA_PERSON_TECH_COMPONENT";
  public static final String POLICY_COM_EMP = "POLICY_COM_EMP";
  public static final String POLICY_COM_EMP_TECH_COMPONENT = "POLICY_COM_EMP_TECH_COMPONENT";
  public static final String POLICY_COM_EMP_GROUP = "POLICY_COM_EMP_GROUP";
  public static final String POLICY_COM_PERSON = "POLICY_COM_PERSON";
  public static final String POLICY_COM_PERSON_TECH_COMPONENT = "POLICY_COM_PERSON_TECH_COMPONENT";
  public static final String POLICY_COM_PERSON_GROUP = "POLICY_COM_PERSON_GROUP";
  public static final String POLICY_DN = "POLICY_DN";

  /**
   * Lists every policy constant except POLICY_DN.
   */
  public String[] policies = { POLICY_QUA_EMP, POLICY_QUA_EMP_TECH_COMPONENT, POLICY_QUA_PERSON,
      POLICY_QUA_PERSON_TECH_COMPONENT, POLICY_COM_EMP, POLICY_COM_EMP_TECH_COMPONENT,
      POLICY_COM_EMP_GROUP, POLICY_COM_PERSON, POLICY_COM_PERSON_TECH_COMPONENT,
      POLICY_COM_PERSON_GROUP };

  // konstanty definujici typ exportu (certifikat / certifikat + klic)
  static final String EXPORT_CERTIFICATE = "EXPORT_CERTIFICATE";
  static final String EXPORT_CERTIFICATE_AND_KEY = "EXPORT_CERTIFICATE_AND_KEY";
  public static final String[] exportTypes = { EXPORT_CERTIFICATE, EXPORT_CERTIFICATE_AND_KEY };

  // konstanty definujici format exportovaneho certifikatu (DER / PEM)
  static final String EXPORT_FORMAT_DER = "EXPORT_FORMAT_DER";
  static final String EXPORT_FORMAT_PEM = "EXPORT_FORMAT_PEM";
  /**
   * Values serve both as message keys for the radio labels and as the stored actualExportFormat.
   * Array order is the on-screen order, and the first entry, DER, is preselected.
   */
  public static final String[] exportFormats = { EXPORT_FORMAT_DER, EXPORT_FORMAT_PEM };

  // konstanty definujici kodovani pro uložení PKCS#10 requestu
  static final String REQUEST_FORMAT_DER = "DER";
  static final String REQUEST_FORMAT_PEM = "PEM";
  /**
   * PEM is listed first, so it comes before DER wherever this array's order is used.
   */
  public static final String[] requestFormats = { REQUEST_FORMAT_PEM, REQUEST_FORMAT_DER };

  // priponu k nazvu souboru
  static final Map<String, FileFilter> fileFilterMap = new HashMap<String, FileFilter>();

  static {
    // Runs once at class load, so the filter descriptions keep the locale active at that moment.
    // Map keys are bare extensions without a dot.
    fileFilterMap.put("req", new FileNameExtensionFilter(i18n
        .getMessages()
        .getString("saveChooserExt_req"), "req"));
    fileFilterMap.put("crt", new FileNameExtensionFilter(i18n
        .getMessages()
        .getString("saveChooserExt_crt"), "crt"));
    fileFilterMap.put("p12", new FileNameExtensionFilter(i18n
        .getMessages()
        .getString("saveChooserExt_p12"), "p12"));
  }

  /** Jmeno souboru pro ulozeni aktualniho adresare. */
  public final static String FILE_INFO_NAME = "dir.info";
  /** Jmeno souboru pro ulozeni uzivatelskych dat. */
  public final static String FILE_USER_NAME = "user.info";

  /** Vybrana policy. */
  static String actualPolicy;

  // vybrany typ exportu (certifikat / certifikat s klicem)
  static String actualExportType;

  // vybrany format pro exportovany certifikat (DER / PEM)
  static String actualExportFormat;
  // heslo pro export p12
  static char[] exportPassphrase;

  /** Aktualne vybrany klic v adresari (muze byt null). */
  static DirKeyEntry actualDirKeyEntry;
  /** Aktualne vybrany klic na karte (muze byt null). */
  static CardKeyEntry actualCardKeyEntry;

  /** Pravda co-li zapnut expertni mod (pro advanced users). */
  public boolean expertMode = false;
  /** Sada komponent, ktere jsou pouzity pouze v expert modu. */
  public Set<JComboBox> expertModeComponentSet = new HashSet<JComboBox>();

  /** Vybrany algoritmus pro podpis v expert modu. */
  public static final String EXPERT_MODE_SIGN_ALG = "signAlgCB";
  /** Vybrana delka klice pro podpis v expert modu. */
  public static final String EXPERT_MODE_SIGN_KEY_LEN = "signKeyLengthCB";

  // defaultni volby algoritmu a delky klice pro expert mod
  /** Defaultni algoritmus volby pro expert mod. */
  public static final SignAlgEnum EXPERT_MODE_SIGN_ALG_DEFAULT = SignAlgEnum.SHA256;
  /** Defaultni delka klice pro expert mod. Vzdy druhy prvek v poli {@link #keyLengths}. */
  public static final int EXPERT_MODE_SIGN_KEY_LEN_DEFAULT = 1;

  /**
   * Only the most recently shown panel is tracked. Panels shown any other way are not hidden here.
   */
  private JPanel visiblePanel = null;

  /**
   * Hides the previous panel before showing the new one, so one panel is visible at a time. A null
   * argument throws at revalidate, after the old panel is already hidden and visiblePanel is set
   * to null. Passing the current panel again just revalidates and repaints it.
   */
  public void setVisiblePanel(JPanel panel) {
    if (visiblePanel != null) {
      visiblePanel.setVisible(false);
    }
    visiblePanel = panel;
    visiblePanel.revalidate();
    visiblePanel.repaint();
    visiblePanel.setVisible(true);
  }

  /**
   * Odkaz na aktualni adresar (muze obsahovat slozky). Nastavi se polem se seznamem klic\u016F
   * {@link #dirListModel} vzdy, kdyz je vybr\u00E1n adres\u00E1\u0159.
   */
  public ActualDirectory actualDirectory = new ActualDirectory();
  /**
   * Model polozek seznamu v adresari (obsahuje klice). Naplni se vzdy pri vyberu adresare.
   */
  public KeyEntryListModel dirListModel = new KeyEntryListModel(new KeyEntryCollection());
  /**
   * Model polozek pro klice na karte. Naplni se vzdy pri pripojeni karty.
   */
  public KeyEntryListModel cardListModel = new KeyEntryListModel(new KeyEntryCollection());

  /** Ulo\u017Een\u00E9 informace pro vygenerov\u00E1n\u00ED dal\u0161\u00EDch certifik\u00E1t\u016F s rozd\u00EDlnou entitou. */
  public CertRequestInfo savedReqInfo;
  /** Aktualni request - pouze v te situaci, kdy uzivatel zada o dalsi certifikat. */
  public CertRequestInfo actualReqInfo;
  /** Pravda, co-li je vybrana chip karta. */
  public boolean isChipCard = false;
  /**
   * Pravda, co-li je pouzita karta pri generovani certifikatu. Nastavuje se pri generovani klice.
   */
  public boolean useChipCard = false;
  /** Pravda pokud je jina karta nez generujeme na EDS. */
  public boolean cardWorkaround = false;

}
