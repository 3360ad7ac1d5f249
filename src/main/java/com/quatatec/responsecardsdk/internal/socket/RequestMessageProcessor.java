/*
 * Runs a worker loop that takes JSON request strings from the client queue, reads each one's type
 * and hands it to a handler that drives the response-card SDK (license and receivers,
 * presentation, self-paced mode), then puts a success/fail or data reply on the response queue.
 * The same object is registered as receiver, presentation and self-paced listener, so SDK events
 * become event messages on that same queue. For self-paced events that need an answer, the
 * listener method queues a request and waits on a monitor kept for that event kind. The run thread
 * handles the client's matching callback request, stores the answer and wakes the waiter; after a
 * timeout the waiter returns a default. A license request must come first, because it loads the
 * receiver list that every receiver id in later requests is looked up in; self-paced settings must
 * come before self-paced logins or questions are started.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.responsecardsdk.Device;
import com.quatatec.responsecardsdk.InvalidLicenseException;
import com.quatatec.responsecardsdk.License;
import com.quatatec.responsecardsdk.LicenseExpiredException;
import com.quatatec.responsecardsdk.Participant;
import com.quatatec.responsecardsdk.PresentationModeNotSupportedException;
import com.quatatec.responsecardsdk.PresenterCardCommand;
import com.quatatec.responsecardsdk.Response;
import com.quatatec.responsecardsdk.SelfPacedModeNotSupportedException;
import com.quatatec.responsecardsdk.internal.Question;
import com.quatatec.responsecardsdk.presentation.CustomIdNotSupportedException;
import com.quatatec.responsecardsdk.presentation.ParticipantLoginsNotSupportedException;
import com.quatatec.responsecardsdk.presentation.ParticipantMessagesNotSupportedException;
import com.quatatec.responsecardsdk.presentation.Presentation;
import com.quatatec.responsecardsdk.presentation.PresentationListener;
import com.quatatec.responsecardsdk.presentation.PresentationQuestionMissingException;
import com.quatatec.responsecardsdk.presentation.PresentationSettingBuilder;
import com.quatatec.responsecardsdk.presentation.PresentationSettingMissingException;
import com.quatatec.responsecardsdk.question.Essay;
import com.quatatec.responsecardsdk.question.MultipleResponseMultipleChoice;
import com.quatatec.responsecardsdk.question.Numeric;
import com.quatatec.responsecardsdk.question.ShortAnswer;
import com.quatatec.responsecardsdk.question.SingleResponseMultipleChoice;
import com.quatatec.responsecardsdk.question.TrueFalse;
import com.quatatec.responsecardsdk.receiver.Receiver;
import com.quatatec.responsecardsdk.receiver.ReceiverListener;
import com.quatatec.responsecardsdk.receiver.ReceiverManager;
import com.quatatec.responsecardsdk.selfpaced.DisplayMessage;
import com.quatatec.responsecardsdk.selfpaced.QuestionList;
import com.quatatec.responsecardsdk.selfpaced.SelfPaced;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedListener;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedMode;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedSettingBuilder;
import com.quatatec.responsecardsdk.selfpaced.SelfPacedSettingMissingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The handshake waits end early only if the listener methods run on a thread other than the one
 * running run(), because that thread must process the callback request that calls notify;
 * otherwise each wait lasts the full timeout.
 */
class RequestMessageProcessor implements Runnable, PresentationListener, SelfPacedListener, ReceiverListener {
  private static final Logger LOGGER = LoggerFactory.getLogger(RequestMessageProcessor.class);

  /**
   * Raw request strings from the client; take() in run() blocks until one arrives.
   */
  private BlockingQueue<String> requestQueue;
  /**
   * Every reply and every SDK event message is put here with offer, which does not block the
   * caller.
   */
  private BlockingQueue<Message> responseQueue;
  /**
   * Starts empty, is replaced by a successful license request, and is then updated by
   * receiverAdded and receiverRemoved. Every receiver id in a request is resolved against this
   * list, so before a license request each lookup fails and the handler reports
   * NO_RECEIVERS_FOUND_EXCEPTION.
   */
  private List<Receiver> receivers = new ArrayList<Receiver>();
  private AbstractSocketServer socketServer;
  /**
   * Created by the first start request that matches at least one receiver, then reused by later
   * starts; it is never set back to null.
   */
  private Presentation presentation;
  /**
   * Created by the first settings request that matches a receiver; until then the start and stop
   * handlers report SELF_PACED_NOT_CREATED_EXCEPTION.
   */
  private SelfPaced selfPaced;
  
  /**
   * Last toggle received for each optional presentation feature. Null means the client never sent
   * one, and a start request then leaves that feature as the presentation already has it.
   */
  private EnableRequest loginRequest;
  private EnableRequest customIdRequest;
  private EnableRequest participantMessageRequest;

  /**
   * Pending handshake for each event kind. A listener method sets the field to an outgoing event
   * holding the device id, and the matching callback handler replaces it with the client's answer.
   * The listener method then either checks by identity whether a replacement happened or reads the
   * answer fields directly.
   */
  private SocketSelfPacedLoginInitiatedEvent loginInitiatedEvent;
  private SocketSelfPacedTokenEvent tokenEvent;
  private SocketSelfPacedValidParticipantEvent validParticipantEvent;
  private SocketSelfPacedValidVersionEvent validVersionEvent;
  private SocketSelfPacedGetInitialMessageEvent getInitialMessageEvent;
  private SocketSelfPacedGetFinalMessageEvent getFinalMessageEvent;
  private SocketSelfPacedGetQuestionListEvent getQuestionListEvent;
  
  /**
   * Milliseconds passed to Object.wait, so an unanswered handshake gives up after about 5 seconds
   * and returns its default.
   */
  private static final long EVENT_CALLBACK_MAX_WAIT_TIME = 5000;
  
  /**
   * Each handshake kind waits and notifies on its own monitor, so a pending request of one kind
   * never holds up the callback of another kind.
   */
  private final Object loginInitiatedEventMutex = new Object();
  private final Object tokenEventMutex = new Object();
  private final Object validParticipantEventMutex = new Object();
  private final Object getInitialMessageEventMutex = new Object();
  private final Object validVersionEventMutex = new Object();
  private final Object getFinalMessageEventMutex = new Object();
  private final Object getQuestionListEventMutex = new Object();
  
  RequestMessageProcessor(BlockingQueue<String> requestQueue, 
      BlockingQueue<Message> responseQueue, AbstractSocketServer socketServer) {
    this.requestQueue = requestQueue;
    this.responseQueue = responseQueue;
    this.socketServer = socketServer;
  }

  @Override
  public void run() {
    // The flag is checked only between requests. take() blocks, so once the flag is cleared the
    // loop ends after the next request arrives, while an interrupt ends the wait at once through
    // InterruptedException.
    while (socketServer.continueListeningToClient && !Thread.interrupted()) {
      try {
        String requestString = requestQueue.take();
        // Null and empty strings are skipped without a reply.
        if (requestString != null && requestString.length() > 0) {
          LOGGER.info(requestString);
          Message msg = processRequest(requestString);
          // Callback, shutdown and unknown requests return null, and only messages with a type are
          // queued, so those requests get no reply.
          if (msg != null && msg.getType() != null) {
            responseQueue.offer(msg);
          }
        }
      } catch (InterruptedException ie) {
        break;
      } catch (Exception e) {
        LOGGER.error("Exception thrown processing queue", e);
        break;
      }
    }
    
    LOGGER.debug("shutting down");

  }
  
  /**
   * Parses the string into a generic Request only to read its type; each handler parses the same
   * string again into its own request class. Handlers catch most of their own errors, so the catch
   * here covers a failed generic parse and whatever a handler lets through.
   */
  private Message processRequest(String requestString) {
    Message msg = null;
    Request request = null;
    try {
      request = new Request();
      request.deserialize(requestString);
      
      // A request with no type makes this switch on an enum throw NullPointerException, which the
      // catch below answers as JSON_PARSING_EXCEPTION with type RESPONSE.
      switch(request.getType()) {
        case LICENSE:
          msg = processLicenseRequest(requestString);
          break;
        case CHANGE_RECEIVER_CHANNEL:
          msg = processChangeReceiverChannel(requestString);
          break;
          
        case PARTICIPANT_LOGIN:
          msg = processParticipantLogin(requestString);
          break;
          
        case CUSTOM_ID:
          msg = processCustomId(requestString);
          break;
          
        case START_PRESENTATION:
          msg = processStartPresentationRequest(requestString);
          break;
          
        case GET_ALL_RECEIVERS: 
          msg = processGetReceiversRequest();
          break;
          
        case STOP_PRESENTATION:
          msg = processStopPresentationRequest();
          break;
          
        case SELF_PACED_SETTINGS:
          msg = processSelfPacedSettings(requestString);
          break;
          
        case SELF_PACED_START_LOGINS:
          msg = processStartSelfPacedLogins();
          break;
          
        case SELF_PACED_START_QUESTIONS:
          msg = processStartSelfPacedQuestions();
          break;
          
        case SELF_PACED_STOP_LOGINS:
          msg = processStopSelfPacedLogins();
          break;
          
        case SELF_PACED_STOP_QUESTIONS:
          msg = processStopSelfPacedQuestions();
          break;
          
        // These types carry the client's answers to handshakes started by listener methods. They
        // only wake the waiting method and produce no reply.
        case LOGIN_INITIATED_EVENT:
          processSelfPacedLoginInitiatedEventCallback(requestString);
          break;
          
        case SELF_PACED_TOKEN_EVENT:
          processSelfPacedTokenEventCallback(requestString);
          break;
          
        case VALID_PARTICIPANT_EVENT:
          processSelfPacedIsValidParticipantEventCallback(requestString);
          break;
          
        case GET_INITIAL_MESSAGE_EVENT:
          processSelfPacedGetInitialMessageEventCallback(requestString);
          break;
          
        case VALID_VERSION_EVENT:
          processSelfPacedIsValidVersionEventCallback(requestString);
          break;
          
        case GET_QUESTION_LIST_EVENT:
          processSelfPacedGetQuestionListEventCallback(requestString);
          break;
        
        case GET_FINAL_MESSAGE_EVENT:
            processSelfPacedGetFinalMessageEventCallback(requestString);
            break;
            
        case PARTICIPANT_MESSAGE:
          msg = processParticipantMessage(requestString);
          break;
          
        case SHUTDOWN:
          processShutdownRequest();
          break;
        default:
          // Unrecognised types leave msg null, so nothing is queued.
          break;
      }
      

    } catch(Exception e) {
      //the request could not be handled at all (e.g. the json could not be parsed),
      //so print the error and answer with a generic parsing failure
      
      msg = new SuccessFailMessage();
      e.printStackTrace();
      Result result = new Result();
      result.setErrorMessage(ErrorMessage.JSON_PARSING_EXCEPTION);
      ((SuccessFailMessage)msg).setMessage(result);
      // The reply type is the response constant with the same name as the request type; for
      // example, a LICENSE request that fails here is answered as ResponseType.LICENSE. With no
      // type known, the reply falls back to RESPONSE.
      if (request != null && request.getType() != null) {
        msg.setType(ResponseType.valueOf(request.getType().toString()));
      } else {
        msg.setType(ResponseType.RESPONSE);
      }
    }
    return msg;
  }

  /**
   * Checks the license through ReceiverManager and, on success, loads the receiver list. Invalid
   * and expired licenses get their own error codes; any other failure, malformed JSON included, is
   * reported as JSON_PARSING_EXCEPTION.
   */
  private Message processLicenseRequest(String requestString) {
    SuccessFailMessage msg = new SuccessFailMessage();
    Result result = new Result();
    LicenseRequest request = new LicenseRequest();
    msg.setType(ResponseType.LICENSE);
    try{
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        License license = request.getMessage();
        ReceiverManager receiverManager = ReceiverManager.getInstance(license);

        // Replacing the list drops any receivers that were known from an earlier license request.
        receivers = receiverManager.getAllReceivers();

        // The listener is set after the list is loaded, so later add and remove events adjust this
        // new list.
        receiverManager.setReceiverListener(this);

        result.setSuccess(true);
      } else {
        result.setErrorMessage(ErrorMessage.EMPTY_REQUEST_MESSAGE);
      }
    }catch (InvalidLicenseException ile) {
      result.setErrorMessage(ErrorMessage.INVALID_LICENSE_EXCEPTION);
    } catch (LicenseExpiredException lee) {
      result.setErrorMessage(ErrorMessage.LICENSE_EXPIRED_EXCEPTION);
    } catch (Exception re) {
      result.setErrorMessage(ErrorMessage.JSON_PARSING_EXCEPTION);
    }
    msg.setMessage(result);
    return msg;
   }
  
  /**
   * Sets the channel on the first known receiver whose id matches. For example, with receivers A
   * and B, a request for B with channel 5 changes B and succeeds, while a request for C reports
   * NO_RECEIVERS_FOUND_EXCEPTION.
   */
  private Message processChangeReceiverChannel(String requestString) {
    SuccessFailMessage msg = new SuccessFailMessage();
    msg.setType(ResponseType.CHANGE_RECEIVER_CHANNEL);
    Result result = new Result();
    ChangeReceiverChannelRequest request = new ChangeReceiverChannelRequest();

    try {
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        ReceiverForSocket receiverForSocket = request.getMessage();
        for (Receiver r : receivers) {
          if (r.getId().equals(receiverForSocket.getId())) {
            r.setChannel(receiverForSocket.getChannel());
            result.setSuccess(true);
            break;
          }
        }
        if (!result.isSuccess()) {
          result.setErrorMessage(ErrorMessage.NO_RECEIVERS_FOUND_EXCEPTION);
        }
      } else {
        result.setErrorMessage(ErrorMessage.EMPTY_REQUEST_MESSAGE);
      }
    } catch (Exception re) {
      result.setErrorMessage(ErrorMessage.JSON_PARSING_EXCEPTION);
    }
    msg.setMessage(result);
    return msg;
   }
  
  
  
  /**
   * Converts a snapshot of the current receiver list to socket form. An empty list, as before any
   * license request, gives an empty reply rather than an error.
   */
  private Message processGetReceiversRequest() {
    ReceiverListMessage msg = new ReceiverListMessage();
    msg.setType(ResponseType.LIST_RECEIVERS);
    List<ReceiverForSocket> receiverForSockets = new ArrayList<ReceiverForSocket>();
    for (Receiver receiver : receivers) {
      ReceiverForSocket receiverForSocket = new ReceiverForSocket(receiver);
      receiverForSockets.add(receiverForSocket);
    }
    msg.setMessage(receiverForSockets);
    return msg;
  }

  
  /**
   * Resolves the requested receivers, then configures and starts the shared presentation. Each SDK
   * exception maps to its own error code; failures in parsing or in walking the request are
   * reported as JSON_PARSING_EXCEPTION.
   */
  private Message processStartPresentationRequest(String requestString) throws IOException {
    SuccessFailMessage msg = new SuccessFailMessage();
    Result result = new Result();
    msg.setType(ResponseType.START_PRESENTATION);
    StartPresentationRequest request  = new StartPresentationRequest();
    try {
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        PresentationRequest presentationRequest = request.getMessage(); 
         
        List<Receiver> receiversForPresentation = new ArrayList<Receiver>();
        // Ids are resolved in request order and unknown ids are dropped: with A and B known, a
        // request for [B, Z, A] gives [B, A]. An id listed twice is added twice. A request with no
        // receiver list throws here, and the outer catch reports that as JSON_PARSING_EXCEPTION.
        for(ReceiverForSocket rfs : presentationRequest.getReceivers()) {
          for(Receiver r : receivers) {
            if (r.getId().equals(rfs.getId())) {
              receiversForPresentation.add(r);
              break;
            }
          }
        }
        if (receiversForPresentation.size() > 0) {
          try {
            if (presentation == null) {
              presentation = new Presentation();
            }
            // A new setting is built on each start, so the receivers of an earlier start are
            // replaced, not merged.
            PresentationSettingBuilder builder = new PresentationSettingBuilder();
            builder.setPresentationListener(this);
            builder.setReceivers(receiversForPresentation);
            presentation.setPresentationSetting(builder.build());

            // An unknown question type throws MalformedRequestQuestionException; a missing
            // question or question type throws another exception, which the last catch also
            // reports as MALFORMED_REQUEST_QUESTION_EXCEPTION.
            presentation.setQuestion(getQuestionFromRequest(presentationRequest.getQuestion()));
            // Stored toggles are applied again here, before start(), so a toggle sent while no
            // presentation existed, or between starts, takes effect now.
            if (loginRequest != null) {
              if (loginRequest.isEnable()) {
                presentation.enableRequireParticipantLogins();
              } else {
                presentation.disableRequireParticipantLogins();
              }
            }
            
            if (customIdRequest != null) {
              if (customIdRequest.isEnable()) {
                presentation.enableRequestCustomId();
              } else {
                presentation.disableRequestCustomId();
              }
            }
            
            if (participantMessageRequest != null) {
          	  if(participantMessageRequest.isEnable()) {
            		presentation.enableParticipantMessages();
          	  } else {
           		presentation.disableParticipantMessages();        	  
              }
            }
            
            // Started only after the setting, question and toggles are in place; a failure in any
            // earlier step skips the start.
            presentation.start();
            result.setSuccess(true);
          } catch (PresentationSettingMissingException psme) {
            result.setErrorMessage(ErrorMessage.PRESENTATION_SETTING_MISSING_EXCEPTION);
          } catch (PresentationQuestionMissingException pqme) {
            result.setErrorMessage(ErrorMessage.PRESENTATION_QUESTION_MISSING_EXCEPTION);
          } catch (MalformedRequestQuestionException mrqe) {
            result.setErrorMessage(ErrorMessage.MALFORMED_REQUEST_QUESTION_EXCEPTION);
          } catch (PresentationModeNotSupportedException pmnae) {
            result.setErrorMessage(ErrorMessage.PRESENTATION_MODE_NOT_SUPPORTED_EXCEPTION);
          } catch (LicenseExpiredException lee) {
            result.setErrorMessage(ErrorMessage.LICENSE_EXPIRED_EXCEPTION);
          } catch (ParticipantLoginsNotSupportedException e) {
            result.setErrorMessage(ErrorMessage.PARTICIPANT_LOGINS_NOT_SUPPORTED_EXCEPTION);
          } catch (CustomIdNotSupportedException e) {
            result.setErrorMessage(ErrorMessage.CUSTOM_ID_NOT_SUPPORTED_EXCEPTION);
          } catch (ParticipantMessagesNotSupportedException e) {
            result.setErrorMessage(ErrorMessage.PARTICIPANT_MESSAGES_NOT_SUPPORTED_EXCEPTION);
          } catch (Exception e) {
        	// Any other failure is logged and reported as a malformed question, whatever its
        	// cause.
        	LOGGER.error("processStartPresentationRequest", e);
            result.setErrorMessage(ErrorMessage.MALFORMED_REQUEST_QUESTION_EXCEPTION);
          }
        } else {
          result.setErrorMessage(ErrorMessage.NO_RECEIVERS_FOUND_EXCEPTION);
        }
        
      } else {
        result.setErrorMessage(ErrorMessage.EMPTY_REQUEST_MESSAGE);
      }
    } catch (Exception re) {
      result.setErrorMessage(ErrorMessage.JSON_PARSING_EXCEPTION);
    }
    msg.setMessage(result);
    return msg;
  }
  
  /**
   * Stores the toggle first and then applies it to the presentation if one exists. With no
   * presentation the request still succeeds, and the toggle is applied at the next start. Because
   * the field is set before the call, a toggle the presentation rejects stays stored and is tried
   * again at the next start.
   */
  private Message processParticipantLogin(String requestString) {
    SuccessFailMessage msg = new SuccessFailMessage();
    msg.setType(ResponseType.PARTICIPANT_LOGIN);
    Result result = new Result();
    ParticipantLoginRequest request = new ParticipantLoginRequest();

    try{
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        try{
          loginRequest = request.getMessage();
          if (presentation != null) {
            if (loginRequest.isEnable()) {
              presentation.enableRequireParticipantLogins();
            } else {
            	presentation.disableRequireParticipantLogins();
            }
          }
          result.setSuccess(true);
        }catch (ParticipantLoginsNotSupportedException pe) {
          LOGGER.error("processParticipantLogin", pe);
          result.setErrorMessage(ErrorMessage.PARTICIPANT_LOGINS_NOT_SUPPORTED_EXCEPTION);
        } catch (LicenseExpiredException lee) {
          result.setErrorMessage(ErrorMessage.LICENSE_EXPIRED_EXCEPTION);
        } 
      } else {
        result.setErrorMessage(ErrorMessage.EMPTY_REQUEST_MESSAGE);
      }
    } catch (Exception re) {
      result.setErrorMessage(ErrorMessage.JSON_PARSING_EXCEPTION);
    }
    msg.setMessage(result);
    return msg;
   }
  
  /**
   * Follows the same store-then-apply pattern as processParticipantLogin, for participant
   * messages; a rejected toggle also stays stored for the next start.
   */
  private Message processParticipantMessage(String requestString) {
    SuccessFailMessage msg = new SuccessFailMessage();
    msg.setType(ResponseType.PARTICIPANT_MESSAGE);
    Result result = new Result();
    ParticipantMessageRequest request = new ParticipantMessageRequest();

    try{
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        try{
          participantMessageRequest = request.getMessage();
          if (presentation != null) {
        	if (participantMessageRequest.isEnable()) {
        	  presentation.enableParticipantMessages();
        	} else {
        	  presentation.disableParticipantMessages();
        	}
          }
          result.setSuccess(true);
        }catch (ParticipantMessagesNotSupportedException pe) {
          LOGGER.error("processParticipantMessage", pe);
          result.setErrorMessage(ErrorMessage.PARTICIPANT_MESSAGES_NOT_SUPPORTED_EXCEPTION);
        } catch (LicenseExpiredException lee) {
          result.setErrorMessage(ErrorMessage.LICENSE_EXPIRED_EXCEPTION);
        } 
      } else {
        result.setErrorMessage(ErrorMessage.EMPTY_REQUEST_MESSAGE);
      }
    } catch (Exception re) {
      result.setErrorMessage(ErrorMessage.JSON_PARSING_EXCEPTION);
    }
    msg.setMessage(result);
    return msg;
   }
  
  
  /**
   * Follows the same store-then-apply pattern as processParticipantLogin, for custom ids.
   */
  private Message processCustomId(String requestString) {
    SuccessFailMessage msg = new SuccessFailMessage();
    msg.setType(ResponseType.CUSTOM_ID);
    Result result = new Result();
    CustomIdRequest request = new CustomIdRequest();

    try{
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        try{
          customIdRequest = request.getMessage();
          if (presentation != null) {
            if (customIdRequest.isEnable()) {
              System.out.println("enable custom id");
              presentation.enableRequestCustomId();
            } else {
              System.out.println("disable custom id");
              presentation.disableRequestCustomId();
            }
          }
          
          result.setSuccess(true);
        }catch (CustomIdNotSupportedException ce) {
          LOGGER.error("processCustomId", ce);
          result.setErrorMessage(ErrorMessage.CUSTOM_ID_NOT_SUPPORTED_EXCEPTION);
        } catch (LicenseExpiredException lee) {
          result.setErrorMessage(ErrorMessage.LICENSE_EXPIRED_EXCEPTION);
        } 
      } else {
        result.setErrorMessage(ErrorMessage.EMPTY_REQUEST_MESSAGE);
      }
    } catch (Exception re) {
      result.setErrorMessage(ErrorMessage.JSON_PARSING_EXCEPTION);
    }
    msg.setMessage(result);
    return msg;
   }


   /**
    * Because presentation is never set back to null, a second stop also reports success;
    * PRESENTATION_NOT_STARTED appears only when no start has ever created one.
    */
   private Message processStopPresentationRequest() {
    SuccessFailMessage msg = new SuccessFailMessage();
    Result result = new Result();
    msg.setType(ResponseType.STOP_PRESENTATION);

    if (presentation != null) {
      presentation.stop();
      result.setSuccess(true);
    } else {
      result.setErrorMessage(ErrorMessage.PRESENTATION_NOT_STARTED);
    }
    msg.setMessage(result);
    
    return msg;
   }
  
  
  /**
   * Builds the self-paced setting from the socket fields, matching receivers the same way as a
   * start request does. Only SelfPacedModeNotSupportedException gets its own code; any other
   * failure, builder errors included, is logged and reported as JSON_PARSING_EXCEPTION.
   */
  private Message processSelfPacedSettings(String requestString) {
    SuccessFailMessage msg = new SuccessFailMessage();
    Result result = new Result();
    msg.setType(ResponseType.SELF_PACED_SETTINGS);

    SelfPacedSettingsRequest request = new SelfPacedSettingsRequest();

    try {
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        SelfPacedSettingsForSocket selfPacedSettingsForSocket = request.getMessage();
        List<Receiver> receiversForSelfPaced = new ArrayList<Receiver>();

        for(ReceiverForSocket rfs : selfPacedSettingsForSocket.getReceivers()) {
          for(Receiver r : receivers) {
            if (r.getId().equals(rfs.getId())) {
              receiversForSelfPaced.add(r);
              break;
            }
          }
        }
        if(receiversForSelfPaced.size() > 0) {
          try {
            if (selfPaced == null) {
              selfPaced = new SelfPaced();
            }
            SelfPacedSettingBuilder builder = new SelfPacedSettingBuilder();
            builder.setReceivers(receiversForSelfPaced);
            builder.setDisplayVersionPrompt(selfPacedSettingsForSocket.isPromptVersion());
            builder.setVersionKeypadInputMode(selfPacedSettingsForSocket.getVersionKeypadInputMode());
            builder.setDisplayUserIdPrompt(selfPacedSettingsForSocket.getUserIdPromptMode());
            builder.setUserIdKeypadInputMode(selfPacedSettingsForSocket.getUserIdKeypadInputMode());
            builder.setDisplayInitialMessage(selfPacedSettingsForSocket.isDisplayInitialMessage());
            builder.setDisplayFinalMessage(
                selfPacedSettingsForSocket.getDisplayFinalMessage());
            builder.setSelfPacedListener(this);
            // The setting is only stored here; logins and questions are started by separate
            // requests.
            selfPaced.setSelfPacedSetting(builder.build());
          
            result.setSuccess(true);
          } catch (SelfPacedModeNotSupportedException e) {
            result.setErrorMessage(ErrorMessage.SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION);
          }
        } else {
          result.setErrorMessage(ErrorMessage.NO_RECEIVERS_FOUND_EXCEPTION);
        }
      } else {
        result.setErrorMessage(ErrorMessage.EMPTY_REQUEST_MESSAGE);
      }
    } catch (Exception e) {
      LOGGER.error("processSelfPacedSettings", e);
      result.setErrorMessage(ErrorMessage.JSON_PARSING_EXCEPTION);
    }

    msg.setMessage(result);

    return msg;
  }
  
  
  /**
   * Needs an earlier settings request to have created selfPaced. Runtime exceptions from the SDK
   * are reported as SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION, the same code as the checked
   * exception of that name.
   */
  private Message processStartSelfPacedLogins() {
    SuccessFailMessage msg = new SuccessFailMessage();
    Result result = new Result();
    msg.setType(ResponseType.SELF_PACED_START_LOGINS);
    if (selfPaced == null) {
      result.setErrorMessage(ErrorMessage.SELF_PACED_NOT_CREATED_EXCEPTION);
    } else {
      try {
        selfPaced.startLogins();
        result.setSuccess(true);
      } catch (SelfPacedModeNotSupportedException e) {
        result.setErrorMessage(ErrorMessage.SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION);
      } catch (SelfPacedSettingMissingException e) {
        result.setErrorMessage(ErrorMessage.SELF_PACED_SETTING_MISSING_EXCEPTION);
      } catch (LicenseExpiredException lee) {
        result.setErrorMessage(ErrorMessage.LICENSE_EXPIRED_EXCEPTION);
      } catch (RuntimeException e) {
        result.setErrorMessage(ErrorMessage.SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION);
      }
    } 
    msg.setMessage(result);
    return msg;
  }
  
  /**
   * Same checks and error mapping as processStartSelfPacedLogins, for starting questions.
   */
  private Message processStartSelfPacedQuestions() {
    SuccessFailMessage msg = new SuccessFailMessage();
    Result result = new Result();
    msg.setType(ResponseType.SELF_PACED_START_QUESTIONS);
    if (selfPaced == null) {
      result.setErrorMessage(ErrorMessage.SELF_PACED_NOT_CREATED_EXCEPTION);
    } else {
      try {
        selfPaced.startQuestions();
        result.setSuccess(true);
      } catch (SelfPacedModeNotSupportedException e) {
        result.setErrorMessage(ErrorMessage.SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION);
      } catch (SelfPacedSettingMissingException e) {
        result.setErrorMessage(ErrorMessage.SELF_PACED_SETTING_MISSING_EXCEPTION);
      } catch (LicenseExpiredException lee) {
        result.setErrorMessage(ErrorMessage.LICENSE_EXPIRED_EXCEPTION);
      } catch (RuntimeException e) {
        result.setErrorMessage(ErrorMessage.SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION);
      }
    } 
    msg.setMessage(result);
    return msg;
  }
  
  /**
   * Stopping catches fewer exceptions than starting: only the mode exception and runtime
   * exceptions are mapped, both to SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION.
   */
  private Message processStopSelfPacedLogins() {
    SuccessFailMessage msg = new SuccessFailMessage();
    Result result = new Result();
    msg.setType(ResponseType.SELF_PACED_STOP_LOGINS);
    if (selfPaced != null) {
      try {
        selfPaced.stopLogins();
        result.setSuccess(true);
      } catch (SelfPacedModeNotSupportedException e) {
        result.setErrorMessage(ErrorMessage.SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION);
      } catch (RuntimeException e) {
        result.setErrorMessage(ErrorMessage.SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION);
      }
    } else {
      result.setErrorMessage(ErrorMessage.SELF_PACED_NOT_CREATED_EXCEPTION);
    }
      
    msg.setMessage(result);
    return msg;
  }
  
  private Message processStopSelfPacedQuestions() {
    SuccessFailMessage msg = new SuccessFailMessage();
    Result result = new Result();
    msg.setType(ResponseType.SELF_PACED_STOP_QUESTIONS);
    if (selfPaced != null) {
      try {
        selfPaced.stopQuestions();
        result.setSuccess(true);
      } catch (SelfPacedModeNotSupportedException e) {
        result.setErrorMessage(ErrorMessage.SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION);
      } catch (RuntimeException e) {
        result.setErrorMessage(ErrorMessage.SELF_PACED_MODE_NOT_SUPPORTED_EXCEPTION);
      }
    } else {
      result.setErrorMessage(ErrorMessage.SELF_PACED_NOT_CREATED_EXCEPTION);
    }
    msg.setMessage(result);
    
    return msg;
  }
  
  /**
   * Closes the receiver manager before telling the server to shut down. No reply is queued,
   * because processRequest returns null for this type.
   */
  private void processShutdownRequest() {
    ReceiverManager.closeInstance();
    socketServer.shutdown();
  }

  /**
   * Builds an SDK question from the request's type. Both multiple-choice kinds take the choice
   * type and response count, and the multiple-response kind also takes the duplicates flag; the
   * other kinds take no parameters. Any other type throws MalformedRequestQuestionException.
   */
  private Question getQuestionFromRequest(RequestQuestion requestQuestion) throws MalformedRequestQuestionException {
    switch(requestQuestion.getQuestionType()) {
    case MULTIPLE_CHOICE_SINGLE:
      Question question = new SingleResponseMultipleChoice(requestQuestion.getMultipleChoiceType(), 
                requestQuestion.getResponseCount());
      return question;
    case MULTIPLE_CHOICE_MULTIPLE:
      return new MultipleResponseMultipleChoice(requestQuestion.getMultipleChoiceType(), 
          requestQuestion.isAllowDuplicates(), requestQuestion.getResponseCount());
    case ESSAY:
      return new Essay();
    case TRUE_FALSE:
      return new TrueFalse();
    case SHORT_ANSWER:
      return new ShortAnswer();
    case NUMERIC:
      return new Numeric();
    default:
      throw new MalformedRequestQuestionException("QuestionType " 
                  + requestQuestion.getQuestionType() + " not valid");
    }
  }
  
  /**
   * Malformed entries are printed and skipped, so the result can be shorter than the input: three
   * entries with one invalid type give two questions, in their original order.
   */
  private List<Question> processRequestQuestionList(
      RequestQuestionList requestQuestionList) {
    List<Question> questions = 
        new ArrayList<Question>();
    for(RequestQuestion  q : requestQuestionList.getQuestions()) {
      try { 
        questions.add(getQuestionFromRequest(q));
      } catch (MalformedRequestQuestionException e) {
        e.printStackTrace();
      }
    }
    return questions;
  }
  
  //receiver listener methods
  @Override
  public void receiverRemoved(Receiver receiver) {
    // The receiver is removed from the lookup list before the event is queued, so a request
    // handled after this no longer finds it.
    receivers.remove(receiver);
    SingleReceiverMessage msg = new SingleReceiverMessage();
    msg.setType(ResponseType.RECEIVER_REMOVED_EVENT);
    ReceiverForSocket receiverForSocket = new ReceiverForSocket(receiver);
    msg.setMessage(receiverForSocket);
    responseQueue.offer(msg);
  }

  @Override
  public void receiverAdded(Receiver receiver) {
    // ArrayList.add does not check for duplicates, so a receiver announced twice appears twice in
    // the list and in GET_ALL_RECEIVERS replies.
    receivers.add(receiver);
    SingleReceiverMessage msg = new SingleReceiverMessage();
    msg.setType(ResponseType.RECEIVER_ADDED_EVENT);
    ReceiverForSocket receiverForSocket = new ReceiverForSocket(receiver);
    msg.setMessage(receiverForSocket);
    responseQueue.offer(msg);
  }

  //presentation listener methods
  @Override
  public boolean isValidParticipantLogin(Device device, Participant participant) {
    // Presentation logins are accepted without asking the client, and no message is sent.
    return true;
  }

  @Override
  public void responseReceivedEvent(Response response) {
    // Each single response is forwarded at once as a RESPONSE message.
    ResponseMessage msg = new ResponseMessage();
    msg.setType(ResponseType.RESPONSE);
    msg.setMessage(response);
    responseQueue.offer(msg);
  }
  
  @Override
  public void participantMessageReceivedEvent(Device device, String participantMessage) {
	// Only the device id and the message text are forwarded to the client.
	ParticipantMessageEventMessage msg = new ParticipantMessageEventMessage();
    msg.setType(ResponseType.PARTICIPANT_MESSAGE_EVENT);
    ParticipantMessageEvent participantMessageEvent = new ParticipantMessageEvent();
    participantMessageEvent.setDeviceId(device.getId());
    participantMessageEvent.setParticipantMessage(participantMessage);
    msg.setMessage(participantMessageEvent);
    responseQueue.offer(msg);
  }

  @Override
  public void presenterCardCommandReceivedEvent(Device device, PresenterCardCommand command) {
  }

  @Override
  public void finalSendEvent(Device device, List<Response> responsesForCurrentQuestion) {
    FinalSendMessage msg = new FinalSendMessage();
    msg.setType(ResponseType.RESPONSE);
    msg.setMessage(responsesForCurrentQuestion);
    responseQueue.offer(msg);
  }

  //selfpaced listener methods
  @Override
  public void waitingToStartEvent(Device device) {
    // A one-way notification that carries only the device id; no answer is expected, so nothing
    // waits.
    SelfPacedEventMessage msg = new SelfPacedEventMessage();
    msg.setType(ResponseType.WAITING_START_EVENT);
    SocketSelfPacedEvent event = new SocketSelfPacedEvent();
    event.setDeviceId(device.getId());
    msg.setMessage(event);
    responseQueue.offer(msg);
  }

  @Override
  public void loginCancelledEvent(Device device) {
    SelfPacedEventMessage msg = new SelfPacedEventMessage();
    msg.setType(ResponseType.LOGIN_CANCELLED_EVENT);
    SocketSelfPacedEvent event = new SocketSelfPacedEvent();
    event.setDeviceId(device.getId());
    msg.setMessage(event);
    responseQueue.offer(msg);
  }

  @Override
  public void startingQuestionsEvent(Device device) {
    SelfPacedEventMessage msg = new SelfPacedEventMessage();
    msg.setType(ResponseType.START_QUESTION_EVENT);
    SocketSelfPacedEvent event = new SocketSelfPacedEvent();
    event.setDeviceId(device.getId());
    msg.setMessage(event);
    responseQueue.offer(msg);
  }

  /**
   * Accepts the client's answer only if its device id matches the pending request. For example, if
   * device 7's request timed out and device 9's is now pending, a late answer for 7 is logged as a
   * warning and 9 keeps waiting. A callback that arrives before any request finds the field null,
   * and the resulting exception is caught and logged.
   */
  private void processSelfPacedLoginInitiatedEventCallback(String requestString) {
    SelfPacedLoginInitiatedEventCallbackRequest request = 
        new SelfPacedLoginInitiatedEventCallbackRequest();

    try {
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        SocketSelfPacedLoginInitiatedEvent event = request.getMessage();
        if (event.getDeviceId().equals(loginInitiatedEvent.getDeviceId())) {
          synchronized(loginInitiatedEventMutex) {
            loginInitiatedEvent = event;
            loginInitiatedEventMutex.notify();
          }
        } else {
          LOGGER.warn(String.format("%s received event with deviceId %s when expecting deviceId %s",
              "processSelfPacedLoginInitiatedEventCallback", event.getDeviceId(),
              loginInitiatedEvent.getDeviceId()));
        }
      }
    } catch (Exception e) {
      LOGGER.error("processSelfPacedLoginInitiatedEventCallback", e);
    }
  } 
  
  @Override
  public SelfPacedMode loginInitiatedEvent(Device device) {
    // Default returned when the client does not answer within the timeout.
    SelfPacedMode mode = SelfPacedMode.NEW;
    
    SelfPacedLoginInitiatedEventMessage msg = new SelfPacedLoginInitiatedEventMessage();
    msg.setType(ResponseType.LOGIN_INITIATED_EVENT);
    synchronized(loginInitiatedEventMutex) {
      loginInitiatedEvent = new SocketSelfPacedLoginInitiatedEvent();
      loginInitiatedEvent.setDeviceId(device.getId());
      
      try {
        msg.setMessage(loginInitiatedEvent);
        responseQueue.offer(msg);
        // wait releases the monitor, which lets the callback handler on the run thread enter its
        // synchronized block, replace the field and call notify.
        loginInitiatedEventMutex.wait(EVENT_CALLBACK_MAX_WAIT_TIME);
        // The callback replaces the event with the client's answer; unanswered, the default stays.
        if (loginInitiatedEvent != msg.getMessage()) {
          mode = loginInitiatedEvent.getSelfPacedMode();
        }
      } catch (Exception e) {
        LOGGER.error("loginInitiatedEvent", e);
      }
    }
    return mode;
  }



  /**
   * Same device-id check as processSelfPacedLoginInitiatedEventCallback, for token answers.
   */
  private void processSelfPacedTokenEventCallback(String requestString) {
    SelfPacedTokenEventCallbackRequest request = 
        new SelfPacedTokenEventCallbackRequest();

    try {
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        SocketSelfPacedTokenEvent event = request.getMessage();
        if (event.getDeviceId().equals(tokenEvent.getDeviceId())) {
          synchronized(tokenEventMutex) {
            tokenEvent = event;
            tokenEventMutex.notify();
          }
        } else {
          LOGGER.warn(String.format("%s received event with deviceId %s when expecting deviceId %s",
              "processSelfPacedTokenEventCallback", event.getDeviceId(),
              tokenEvent.getDeviceId()));
        }
      }
    } catch (Exception e) {
      LOGGER.error("processSelfPacedTokenEventCallback", e);
    }
    
  }
  
  @Override
  public String selfPacedTokenEvent(Device device, String token) {
    // No identity check follows the wait: after a timeout tokenEvent is still the outgoing event,
    // so the token passed in is returned unchanged. A client answer returns whatever token it
    // carries.
    String selfPacedToken = "";
    SelfPacedTokenEventMessage msg = new SelfPacedTokenEventMessage();
    msg.setType(ResponseType.SELF_PACED_TOKEN_EVENT);
    synchronized(tokenEventMutex) {
      tokenEvent = new SocketSelfPacedTokenEvent();
      tokenEvent.setDeviceId(device.getId());
      tokenEvent.setToken(token);
      
      try {
        msg.setMessage(tokenEvent);
        responseQueue.offer(msg);
        tokenEventMutex.wait(EVENT_CALLBACK_MAX_WAIT_TIME);
        selfPacedToken = tokenEvent.getToken();
      } catch (Exception e) {
        LOGGER.error("selfPacedTokenEvent", e);
      }
    }
    return selfPacedToken;
  }

  /**
   * Same device-id check as processSelfPacedLoginInitiatedEventCallback, for participant-validity
   * answers.
   */
  private void processSelfPacedIsValidParticipantEventCallback(String requestString) {
    SelfPacedIsValidParticipantEventCallbackRequest request = 
        new SelfPacedIsValidParticipantEventCallbackRequest();

    try {
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        SocketSelfPacedValidParticipantEvent event = request.getMessage();
        if (event.getDeviceId().equals(validParticipantEvent.getDeviceId())) {
          synchronized(validParticipantEventMutex) {
            validParticipantEvent = event;
            validParticipantEventMutex.notify();
          }
        } else {
          LOGGER.warn(String.format("%s received event with deviceId %s when expecting deviceId %s",
              "processSelfPacedIsValidParticipantEventCallback", event.getDeviceId(),
              validParticipantEvent.getDeviceId()));
        }
      }
    } catch (Exception e) {
      LOGGER.error("processSelfPacedIsValidParticipantEventCallback", e);
    } 
  }

  @Override
  public boolean isValidParticipant(Device device, Participant participant) {
    // An unanswered request counts as valid, so a client that does not reply accepts every
    // participant.
    boolean valid = true;
    SelfPacedValidParticipantEventMessage msg = new SelfPacedValidParticipantEventMessage();
    msg.setType(ResponseType.VALID_PARTICIPANT_EVENT);
    synchronized(validParticipantEventMutex) {
      validParticipantEvent = new SocketSelfPacedValidParticipantEvent();
      validParticipantEvent.setDeviceId(device.getId());
      validParticipantEvent.setParticipantId(participant.getId());
     
      try {
        msg.setMessage(validParticipantEvent);
        responseQueue.offer(msg);
        validParticipantEventMutex.wait(EVENT_CALLBACK_MAX_WAIT_TIME);
        if (validParticipantEvent != msg.getMessage()) {
          valid = validParticipantEvent.isValid();
        }
      } catch (Exception e) {
        LOGGER.error("isValidParticipant", e);
      }
    }
    return valid;
  }

  /**
   * Same device-id check as processSelfPacedLoginInitiatedEventCallback, for initial-message
   * answers.
   */
  private void processSelfPacedGetInitialMessageEventCallback(String requestString) {
    SelfPacedGetInitialMessageEventCallbackRequest request = 
        new SelfPacedGetInitialMessageEventCallbackRequest();

    try {
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        SocketSelfPacedGetInitialMessageEvent event = request.getMessage();
        if (event.getDeviceId().equals(getInitialMessageEvent.getDeviceId())) {
          synchronized(getInitialMessageEventMutex) {
            getInitialMessageEvent = event;
            getInitialMessageEventMutex.notify();
          }
        } else {
          LOGGER.warn(String.format(
              "%s received event with deviceId %s when expecting deviceId %s",
              "processSelfPacedGetInitialMessageEventCallback", event.getDeviceId(),
              getInitialMessageEvent.getDeviceId()));
        }
      }
    } catch (Exception e) {
      LOGGER.error("processSelfPacedGetInitialMessageEventCallback", e);
    } 
  }
  
  @Override
  public DisplayMessage getInitialMessage(Device device) {
    // No identity check follows the wait: after a timeout both texts are read from the outgoing
    // event, which has only the device id set.
    DisplayMessage displayMessage = new DisplayMessage();
    SelfPacedGetInitialMessageEventMessage msg = 
        new SelfPacedGetInitialMessageEventMessage();
    msg.setType(ResponseType.GET_INITIAL_MESSAGE_EVENT);
    synchronized(getInitialMessageEventMutex) {
      getInitialMessageEvent = new SocketSelfPacedGetInitialMessageEvent();
      getInitialMessageEvent.setDeviceId(device.getId());
      try {
        msg.setMessage(getInitialMessageEvent);
        responseQueue.offer(msg);
        getInitialMessageEventMutex.wait(EVENT_CALLBACK_MAX_WAIT_TIME);
        displayMessage.setTopMessage(getInitialMessageEvent.getTopMessage());
        displayMessage.setBottomMessage(getInitialMessageEvent.getBottomMessage());
      } catch (Exception e) {
        LOGGER.error("getInitialMessage", e);
      }
    }
    return displayMessage;
  }
  
  /**
   * Same device-id check as processSelfPacedLoginInitiatedEventCallback, for version answers.
   */
  private void processSelfPacedIsValidVersionEventCallback(String requestString) {
    SelfPacedIsValidVersionEventCallbackRequest request = 
        new SelfPacedIsValidVersionEventCallbackRequest();

    try {
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        SocketSelfPacedValidVersionEvent event = request.getMessage();
        if (event.getDeviceId().equals(validVersionEvent.getDeviceId())) {
          synchronized(validVersionEventMutex) {
            validVersionEvent = event;
            validVersionEventMutex.notify();
          }
        } else {
          LOGGER.warn(String.format("%s received event with deviceId %s when expecting deviceId %s",
              "processSelfPacedIsValidVersionEventCallback", event.getDeviceId(),
              validVersionEvent.getDeviceId()));
        }
      }
    } catch (Exception e) {
      LOGGER.error("processSelfPacedIsValidVersionEventCallback", e);
    } 
  }

  @Override
  public boolean isValidVersion(Device device, String version) {
    // An unanswered request counts as valid, so a client that does not reply accepts every
    // version.
    boolean valid = true;
    SelfPacedValidVersionEventMessage msg = new SelfPacedValidVersionEventMessage();
    msg.setType(ResponseType.VALID_VERSION_EVENT);
    synchronized(validVersionEventMutex) {
      validVersionEvent = new SocketSelfPacedValidVersionEvent();
      validVersionEvent.setDeviceId(device.getId());
      validVersionEvent.setVersion(version);
      try {
        msg.setMessage(validVersionEvent);
        responseQueue.offer(msg);
        validVersionEventMutex.wait(EVENT_CALLBACK_MAX_WAIT_TIME);
        if (validVersionEvent != msg.getMessage()) {
          valid = validVersionEvent.isValid();
        }
      } catch (Exception e) {
        LOGGER.error("isValidVersion", e);
      }
    }
    return valid;
  }
  
  
  /**
   * Same device-id check as processSelfPacedLoginInitiatedEventCallback, for question-list
   * answers.
   */
  private void processSelfPacedGetQuestionListEventCallback(String requestString) {
    SelfPacedGetQuestionListEventCallbackRequest request = 
        new SelfPacedGetQuestionListEventCallbackRequest();

    try {
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        SocketSelfPacedGetQuestionListEvent event = request.getMessage();
        if (event.getDeviceId().equals(getQuestionListEvent.getDeviceId())) {
          synchronized(getQuestionListEventMutex) {
            getQuestionListEvent = event;
            getQuestionListEventMutex.notify();
          }
        } else {
          LOGGER.warn(String.format(
              "%s received event with deviceId %s when expecting deviceId %s",
              "processSelfPacedGetQuestionListEventCallback", event.getDeviceId(),
              getQuestionListEvent.getDeviceId()));
        }
      }
    } catch (Exception e) {
      LOGGER.error("processSelfPacedGetQuestionListEventCallback", e);
    } 
  }
  
  
  @Override
  public QuestionList getQuestionList(Device device) {
    // Stays null unless the event read after the wait carries a question list. When it does, the
    // list's version becomes the id, and its questions are converted with malformed entries
    // dropped.
    QuestionList list = null;
    SelfPacedGetQuestionListEventMessage msg = new SelfPacedGetQuestionListEventMessage();
    msg.setType(ResponseType.GET_QUESTION_LIST_EVENT);
    synchronized(getQuestionListEventMutex) {
      getQuestionListEvent = new SocketSelfPacedGetQuestionListEvent();
      getQuestionListEvent.setDeviceId(device.getId());
      try {
        msg.setMessage(getQuestionListEvent);
        responseQueue.offer(msg);
        getQuestionListEventMutex.wait(EVENT_CALLBACK_MAX_WAIT_TIME);
        RequestQuestionList requestList = getQuestionListEvent.getQuestionList();
        if (requestList != null) {
          list = new SocketQuestionList();
          ((SocketQuestionList)list).setId(requestList.getVersion());
          ((SocketQuestionList)list).setDescription(requestList.getDescription());
          ((SocketQuestionList)list).setQuestions(processRequestQuestionList(requestList));
        }
      } catch (Exception e) {
        LOGGER.error("getQuestionList", e);
      }
    }
    return list;
  }
  
  
  /**
   * Same device-id check as processSelfPacedLoginInitiatedEventCallback, for final-message
   * answers.
   */
  private void processSelfPacedGetFinalMessageEventCallback(String requestString) {
    SelfPacedGetFinalMessageEventCallbackRequest request = 
        new SelfPacedGetFinalMessageEventCallbackRequest();

    try {
      request.deserialize(requestString);
      if (request.getMessage() != null) {
        SocketSelfPacedGetFinalMessageEvent event = request.getMessage();
        if (event.getDeviceId().equals(getFinalMessageEvent.getDeviceId())) {
          synchronized(getFinalMessageEventMutex) {
            getFinalMessageEvent = event;
            getFinalMessageEventMutex.notify();
          }
        } else {
          LOGGER.warn(String.format(
              "%s received event with deviceId %s when expecting deviceId %s",
              "processSelfPacedGetFinalMessageEventCallback", event.getDeviceId(),
              getFinalMessageEvent.getDeviceId()));
        }
      }
    } catch (Exception e) {
      LOGGER.error("processSelfPacedGetFinalMessageEventCallback", e);
    } 
  }

  
  @Override
public DisplayMessage getFinalMessage(Device device) {
	// Works the same way as getInitialMessage: after a timeout both texts come from the outgoing
	// event, which has only the device id set.
	DisplayMessage displayMessage = new DisplayMessage();
	SelfPacedGetFinalMessageEventMessage msg = 
	        new SelfPacedGetFinalMessageEventMessage();
	    msg.setType(ResponseType.GET_FINAL_MESSAGE_EVENT);
	    synchronized(getFinalMessageEventMutex) {
	      getFinalMessageEvent = new SocketSelfPacedGetFinalMessageEvent();
	      getFinalMessageEvent.setDeviceId(device.getId());
	      try {
	        msg.setMessage(getFinalMessageEvent);
	        responseQueue.offer(msg);
	        getFinalMessageEventMutex.wait(EVENT_CALLBACK_MAX_WAIT_TIME);
	        displayMessage.setTopMessage(getFinalMessageEvent.getTopMessage());
	        displayMessage.setBottomMessage(getFinalMessageEvent.getBottomMessage());
	      } catch (Exception e) {
	        LOGGER.error("getFinalMessage", e);
	      }
	    }
	    return displayMessage;
}
}
